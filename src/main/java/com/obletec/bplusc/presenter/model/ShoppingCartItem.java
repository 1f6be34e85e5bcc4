/*
 * Holds one cart line as public fields: count is an int, while price and saleStatus stay text.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One book in a cart: its id and name, how many, its unit price in fen and whether it is in stock
 * ("1") or sold out ("0").
 */
public class ShoppingCartItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String contentId;

    public String name;

    public int count;

    public String price;

    /**
     * Compared as text, "1" or "0".
     */
    public String saleStatus;
}
