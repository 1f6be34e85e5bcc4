/*
 * Holds one labelled price of a paper book as public string fields, with the amount kept as text
 * rather than a number.
 */
package com.obletec.bplusc.presenter.model;

import java.io.Serializable;

/**
 * One price of a paper book offered by a cp: its label ("定价", "售价"...), the amount in fen, and
 * the book and cp it belongs to.
 */
public class PriceInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String name;

    public String value;

    public String contentId;

    public String cpId;
}
