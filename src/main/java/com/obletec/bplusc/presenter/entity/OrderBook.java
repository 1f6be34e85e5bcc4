/*
 * Serializable holder for one ordered book, filled field by field; price stays text, so it has to
 * be parsed before any arithmetic.
 */
package com.obletec.bplusc.presenter.entity;

import java.io.Serializable;

/**
 * One book of an order: id, name, how many and its unit price in fen.
 */
public class OrderBook implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String contentId;

    public String name;

    public int count;

    public String price;
}
