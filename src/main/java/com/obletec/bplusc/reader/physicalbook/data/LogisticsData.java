/*
 * Turns a logistics reply into an order id, a cp name and a list of time/info records kept in the
 * reply's order. parse is the only place the fields are set; the getters only hand out what it
 * stored.
 */
package com.obletec.bplusc.reader.physicalbook.data;

import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * The delivery records of one order (Response.GetLogisticsInfoRsp): the order, its cp and the
 * records (LogisticsList.Logistics), oldest first.
 */
public class LogisticsData
{
    private String orderId;

    private String cpName;

    private final ArrayList<Record> logisticsList = new ArrayList<Record>();

    public static LogisticsData parse(ResponseTree tree)
    {
        LogisticsData data = new LogisticsData();
        // The order id and cp name come from the reply body, while the records below are looked up
        // from the whole tree.
        ResponseNode body = ResponseValues.body(tree);
        data.orderId = ResponseValues.value(body, "orderId");
        data.cpName = ResponseValues.value(body, "cpName");
        for (ResponseNode node : ResponseValues.nodes(tree, "LogisticsList.Logistics"))
        {
            data.logisticsList.add(new Record(ResponseValues.value(node, "time"), ResponseValues.value(node, "info")));
        }
        return data;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getCpName()
    {
        return cpName;
    }

    /**
     * Returns the live list itself, raw-typed. Its elements are Record, and changing the list
     * changes this object's records.
     */
    public ArrayList getLogisticsList()
    {
        return logisticsList;
    }

    /** One delivery record: when, and what happened. */
    public static class Record
    {
        public final String time;

        public final String info;

        Record(String time, String info)
        {
            this.time = time;
            this.info = info;
        }
    }
}
