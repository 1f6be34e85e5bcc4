/*
 * Parses the order list on demand and keeps the result in two lists that the getters hand out.
 * parse must run before the getters return anything; until then both lists are empty.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.entity.OrderBook;
import com.obletec.bplusc.presenter.entity.OrderEntry;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Reads the order list (Response.GetPaperOrderListRsp.OrderList.Order) and splits it into orders in
 * trade (status "1") and the others (not completed "2" and completed "3").
 */
public class OrderListParser
{
    private final ResponseTree data;

    private final ArrayList<OrderEntry> tradingOrders = new ArrayList<OrderEntry>();

    private final ArrayList<OrderEntry> completedOrders = new ArrayList<OrderEntry>();

    public OrderListParser(ResponseTree data)
    {
        this.data = data;
    }

    public void parse()
    {
        // Clearing first lets parse run again on the same tree without doubling the entries.
        tradingOrders.clear();
        completedOrders.clear();
        for (ResponseNode node : ResponseValues.nodes(data, "OrderList.Order"))
        {
            OrderEntry entry = new OrderEntry(ResponseValues.value(node, "orderId"),
                    ResponseValues.value(node, "orderPrice"), ResponseValues.value(node, "orderTime"),
                    ResponseValues.value(node, "status"));
            // Only the book name is read for list entries; the other OrderBook fields stay unset.
            for (ResponseNode bookNode : node.getChildren("BookList.Book"))
            {
                OrderBook book = new OrderBook();
                book.name = ResponseValues.value(bookNode, "name");
                entry.getBooks().add(book);
            }
            // Only status "1" counts as trading; any other value, including a missing status, goes
            // to completedOrders.
            if ("1".equals(entry.getStatus()))
            {
                tradingOrders.add(entry);
            }
            else
            {
                completedOrders.add(entry);
            }
        }
    }

    /**
     * Returns the parser's own list, so a later parse call clears and refills the list the caller
     * holds.
     */
    public ArrayList getTradingOrders()
    {
        return tradingOrders;
    }

    public ArrayList getCompletedOrders()
    {
        return completedOrders;
    }
}
