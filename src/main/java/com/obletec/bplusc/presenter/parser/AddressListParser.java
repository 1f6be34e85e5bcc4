/*
 * Builds one RecipientAddress per RecepterInfo element of a reply and copies each named child's
 * text into the matching setter. The tree is stored at construction and read only when parse is
 * called, so each call walks it again and returns a new list.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.RecipientAddress;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * Reads the recipient addresses of Response.GetUserAddressListRsp (CpAddressInfoList.CpAddressInfo.
 * RecepterInfoList.RecepterInfo), in the order the server sends them.
 */
public class AddressListParser
{
    private final ResponseTree response;

    public AddressListParser(ResponseTree response)
    {
        this.response = response;
    }

    public ArrayList parse()
    {
        ArrayList<RecipientAddress> list = new ArrayList<RecipientAddress>();
        // The dotted path visits every CpAddressInfoList and every CpAddressInfo below it, so
        // recipients from several providers come out as one list, grouped by provider in reply
        // order.
        for (ResponseNode node : ResponseValues.nodes(response,
                "CpAddressInfoList.CpAddressInfo.RecepterInfoList.RecepterInfo"))
        {
            RecipientAddress address = new RecipientAddress();
            // A missing child leaves its field null, and a child that is present but empty sets
            // "", because ResponseValues.value gives null only for absent elements.
            address.setAddressId(ResponseValues.value(node, "addressId"));
            address.setName(ResponseValues.value(node, "name"));
            address.setPhone(ResponseValues.value(node, "phone"));
            address.setProvinceId(ResponseValues.value(node, "provinceId"));
            address.setProvinceName(ResponseValues.value(node, "provinceName"));
            address.setCityId(ResponseValues.value(node, "cityId"));
            address.setCityName(ResponseValues.value(node, "cityName"));
            address.setAreaId(ResponseValues.value(node, "areaId"));
            address.setAreaName(ResponseValues.value(node, "areaName"));
            address.setAddress(ResponseValues.value(node, "address"));
            address.setZipCode(ResponseValues.value(node, "zipCode"));
            address.isDefault = ResponseValues.value(node, "isDefault");
            list.add(address);
        }
        return list;
    }
}
