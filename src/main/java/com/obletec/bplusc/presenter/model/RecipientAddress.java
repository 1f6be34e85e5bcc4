/*
 * Holds one saved recipient address of the account. Its fields are public and also have getters
 * and setters, so they can be read or changed either way. Every field starts null, since the only
 * constructor is the implicit no-argument one.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * A recipient address of the account: who receives, the phone, the province, city and area (id
 * and name), the street address and the zip code.
 */
public class RecipientAddress implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String addressId;

    public String name;

    public String phone;

    /**
     * Ids and names of the province, city and area are separate fields; setting one never changes
     * the other, so a caller replacing a region sets both.
     */
    public String provinceId;

    public String provinceName;

    public String cityId;

    public String cityName;

    public String areaId;

    public String areaName;

    public String address;

    public String zipCode;

    /** "1" for the account's default address. */
    public String isDefault;

    public String getAddressId()
    {
        return addressId;
    }

    public void setAddressId(String addressId)
    {
        this.addressId = addressId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getProvinceId()
    {
        return provinceId;
    }

    /**
     * Changes only the id; provinceName keeps its old value until setProvinceName is called.
     */
    public void setProvinceId(String provinceId)
    {
        this.provinceId = provinceId;
    }

    public String getProvinceName()
    {
        return provinceName;
    }

    public void setProvinceName(String provinceName)
    {
        this.provinceName = provinceName;
    }

    public String getCityId()
    {
        return cityId;
    }

    /**
     * Changes only the id; cityName keeps its old value until setCityName is called.
     */
    public void setCityId(String cityId)
    {
        this.cityId = cityId;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public String getAreaId()
    {
        return areaId;
    }

    /**
     * Changes only the id; areaName keeps its old value until setAreaName is called.
     */
    public void setAreaId(String areaId)
    {
        this.areaId = areaId;
    }

    public String getAreaName()
    {
        return areaName;
    }

    public void setAreaName(String areaName)
    {
        this.areaName = areaName;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getZipCode()
    {
        return zipCode;
    }

    public void setZipCode(String zipCode)
    {
        this.zipCode = zipCode;
    }
}
