/*
 * Plain serializable holder for the order confirm screen. Every field is public and also has a
 * getter, and nothing here checks or converts values. Fees stay as text in fen and must be parsed
 * before they are added up.
 */
package com.obletec.bplusc.presenter.entity;

import java.io.Serializable;

/**
 * An order as the confirm screen shows it: receiver, region, street, zip code, delivery time,
 * receipt title, cp and fees in fen, the id of its last item and the server's extra note.
 */
public class OrderInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String name;

    public String phone;

    public String province;

    public String city;

    public String district;

    public String address;

    public String zipCode;

    public String receiverType;

    public String receiptName;

    /**
     * Any field the producer leaves unset stays null, so readers of these fee texts check for null
     * before parsing.
     */
    public String totalFee;

    public String cpName;

    public String deliverFee;

    public String lastItemId;

    public String extraInfo;

    public String getName()
    {
        return name;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getProvince()
    {
        return province;
    }

    public String getCity()
    {
        return city;
    }

    public String getDistrict()
    {
        return district;
    }

    public String getAddress()
    {
        return address;
    }

    public String getZipCode()
    {
        return zipCode;
    }

    public String getReceiverType()
    {
        return receiverType;
    }

    public String getReceiptName()
    {
        return receiptName;
    }

    public String getTotalFee()
    {
        return totalFee;
    }

    public String getCpName()
    {
        return cpName;
    }

    public String getDeliverFee()
    {
        return deliverFee;
    }

    public String getLastItemId()
    {
        return lastItemId;
    }

    public String getExtraInfo()
    {
        return extraInfo;
    }
}
