/*
 * Holds one cart at one cp as public string fields and the list of its items.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The cart at one cp: the cp's id and shop name, the books in it, the delivery fee with its tip and
 * the total, amounts in fen.
 */
public class ShoppingCartInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String cpId;

    public String shopTitle;

    /**
     * The amounts are kept as text, not numbers.
     */
    public String totalAmount;

    public String deliveryAmount;

    public String deliveryTip;

    /**
     * Starts as an empty list, so items can be added without creating it first.
     */
    public ArrayList<ShoppingCartItem> items = new ArrayList<ShoppingCartItem>();
}
