/*
 * Shared helpers for the order parsers: read turns the CartContent elements of one order into
 * OrderBook objects, and first picks the first element of a lookup, or null.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.entity.OrderBook;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.util.UrlChecker;

import java.util.ArrayList;

/**
 * Reads the books of an order element (CartContentList.CartContent).
 */
final class OrderItems
{
    private OrderItems()
    {
    }

    static ArrayList<OrderBook> read(ResponseNode order)
    {
        ArrayList<OrderBook> books = new ArrayList<OrderBook>();
        // A null order gives an empty list, so callers can pass the result of first straight in.
        if (order == null)
        {
            return books;
        }
        for (ResponseNode node : order.getChildren("CartContentList.CartContent"))
        {
            OrderBook book = new OrderBook();
            book.contentId = ResponseValues.value(node, "contentId");
            book.name = ResponseValues.value(node, "contentName");
            // count becomes an int, with 0 passed as the fallback to UrlChecker.parseInt, while
            // price stays text.
            book.count = UrlChecker.parseInt(ResponseValues.value(node, "count"), 0);
            book.price = ResponseValues.value(node, "price");
            books.add(book);
        }
        return books;
    }

    static ResponseNode first(ArrayList<ResponseNode> nodes)
    {
        return nodes.isEmpty() ? null : nodes.get(0);
    }
}
