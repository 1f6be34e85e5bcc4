/*
 * Reads the first Order element below the reply element in two separate ways: once for its
 * CartContent books through OrderItems, and once for the order's receiver and fee fields. The two
 * reads are independent, so either can be called alone, and each one walks the tree again.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.entity.OrderInfo;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Reads a confirmed order (Response.ConfirmPaperOrderRsp.Order): its books and the order.
 */
public class OrderInfoParser
{
    /** The books of the order; empty when the reply holds none. */
    public static ArrayList parseCardContents(ResponseTree tree)
    {
        // With no Order, first gives null and OrderItems.read turns that into an empty list, so
        // the result is never null.
        return OrderItems.read(OrderItems.first(ResponseValues.nodes(tree, "Order")));
    }

    /** The order; null when the reply holds none. */
    public static OrderInfo parseOrderInfo(ResponseTree tree)
    {
        ResponseNode order = OrderItems.first(ResponseValues.nodes(tree, "Order"));
        if (order == null)
        {
            return null;
        }
        OrderInfo info = new OrderInfo();
        // The receiver fields come from the first ReceiverInfo child of the order, and any missing
        // child leaves its field null.
        info.name = ResponseValues.value(order, "ReceiverInfo.name");
        info.phone = ResponseValues.value(order, "ReceiverInfo.phone");
        info.province = ResponseValues.value(order, "ReceiverInfo.provinceName");
        info.city = ResponseValues.value(order, "ReceiverInfo.cityName");
        info.district = ResponseValues.value(order, "ReceiverInfo.areaName");
        info.address = ResponseValues.value(order, "ReceiverInfo.address");
        info.zipCode = ResponseValues.value(order, "ReceiverInfo.zipCode");
        // The remaining fields, fees included, are direct children of the order and are kept as
        // text.
        info.receiverType = ResponseValues.value(order, "receiverType");
        info.receiptName = ResponseValues.value(order, "receiptName");
        info.totalFee = ResponseValues.value(order, "totalFee");
        info.cpName = ResponseValues.value(order, "cpName");
        info.deliverFee = ResponseValues.value(order, "deliverFee");
        info.lastItemId = ResponseValues.value(order, "lastItemId");
        info.extraInfo = ResponseValues.value(order, "extraInfo");
        return info;
    }
}
