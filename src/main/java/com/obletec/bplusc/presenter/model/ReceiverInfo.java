/*
 * Holds the receiver of an order being created as seven strings fixed by the constructor.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * The receiver of an order being created: name, phone, region names, street address, zip code.
 */
public class ReceiverInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    String name;

    String phone;

    /**
     * Only region names are kept, not ids, whereas RecipientAddress keeps both.
     */
    String provinceName;

    String cityName;

    String areaName;

    String address;

    String zipCode;

    /**
     * The arguments map to the fields in the same order; because all seven are strings, swapping
     * two of them, for example phone and zipCode, still compiles.
     */
    public ReceiverInfo(String name, String phone, String provinceName, String cityName, String areaName, String address, String zipCode)
    {
        this.name = name;
        this.phone = phone;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.areaName = areaName;
        this.address = address;
        this.zipCode = zipCode;
    }

    public String getName()
    {
        return name;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getProvinceName()
    {
        return provinceName;
    }

    public String getCityName()
    {
        return cityName;
    }

    public String getAreaName()
    {
        return areaName;
    }

    public String getAddress()
    {
        return address;
    }

    public String getZipCode()
    {
        return zipCode;
    }
}
