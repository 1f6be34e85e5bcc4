/*
 * Serializable record of one entry in the order list. The header values are fixed at construction,
 * and books are added afterwards through the list that getBooks returns.
 */
package com.obletec.bplusc.presenter.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order of the order list: id, total in fen, time, status and its books.
 */
public class OrderEntry implements Serializable
{
    private static final long serialVersionUID = 1L;

    String orderId;

    String orderPrice;

    String orderTime;

    String status;

    /**
     * Final and created with the entry, so getBooks never returns null; getBooks hands out this
     * same list object, so books added to it belong to this entry.
     */
    final ArrayList<OrderBook> books = new ArrayList<OrderBook>();

    public OrderEntry(String orderId, String orderPrice, String orderTime, String status)
    {
        this.orderId = orderId;
        this.orderPrice = orderPrice;
        this.orderTime = orderTime;
        this.status = status;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getOrderPrice()
    {
        return orderPrice;
    }

    public String getOrderTime()
    {
        return orderTime;
    }

    /** "1" in trade, "2" not completed, "3" completed. */
    public String getStatus()
    {
        return status;
    }

    public ArrayList<OrderBook> getBooks()
    {
        return books;
    }
}
