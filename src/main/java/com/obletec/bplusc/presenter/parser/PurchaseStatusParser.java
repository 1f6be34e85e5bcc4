/*
 * Reads Book.purchaseStatus below the reply element; a missing reply or element gives "-1", while
 * an element that is present but empty gives "".
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.response.ResponseTree;

/**
 * Reads whether the account already bought a book (Book.purchaseStatus: "1" bought, "0" not);
 * "-1" when the reply does not say.
 */
public class PurchaseStatusParser
{
    public static String parse(ResponseTree data)
    {
        String status = ResponseValues.value(ResponseValues.body(data), "Book.purchaseStatus");
        return status == null ? "-1" : status;
    }
}
