/*
 * Bundles the fields of an order being created. All eight values are strings passed once through
 * the constructor and kept as given, with no checks.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * An order being created: its id, how it is committed (orderMode "0" here, "1" on the confirm screen), delivery time, cp, fees in fen and the receipt wish.
 */
public class OrderDetail implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Fields are package-private, so other classes in this package can change them after
     * construction; the getters are the only access from outside.
     */
    String orderId;

    String orderMode;

    String receiverType;

    String cpName;

    String totalFee;

    String deliverFee;

    String needReceipt;

    String receiptName;

    /**
     * Argument order matches the field order. Since all eight are strings, swapping two arguments
     * still compiles, for example totalFee and deliverFee.
     */
    public OrderDetail(String orderId, String orderMode, String receiverType, String cpName, String totalFee, String deliverFee, String needReceipt, String receiptName)
    {
        this.orderId = orderId;
        this.orderMode = orderMode;
        this.receiverType = receiverType;
        this.cpName = cpName;
        this.totalFee = totalFee;
        this.deliverFee = deliverFee;
        this.needReceipt = needReceipt;
        this.receiptName = receiptName;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getOrderMode()
    {
        return orderMode;
    }

    public String getReceiverType()
    {
        return receiverType;
    }

    public String getCpName()
    {
        return cpName;
    }

    public String getTotalFee()
    {
        return totalFee;
    }

    public String getDeliverFee()
    {
        return deliverFee;
    }

    public String getNeedReceipt()
    {
        return needReceipt;
    }

    public String getReceiptName()
    {
        return receiptName;
    }
}
