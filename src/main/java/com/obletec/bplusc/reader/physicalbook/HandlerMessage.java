/*
 * Codes carried in Message.what that the detail page's Handler tells apart. Each value is
 * distinct, so a new code must not reuse one.
 */
package com.obletec.bplusc.reader.physicalbook;

/**
 * What the paper book detail page's handler receives from its request and its blocks.
 */
public final class HandlerMessage
{
    /** The book arrived; obj is its BookInfo. */
    public static final int DATA_OK = 4750;

    /** The request failed or found no network. */
    public static final int TWO_ARG_SET_RETRY_TIP = 4751;

    /** The server refused with a code the page does not know. */
    public static final int DATA_ERROR_UNKNOWN = 4752;

    /** The account already bought the book. */
    public static final int ALREADY_BUY = 4753;

    /** The pay page could not be reached. */
    public static final int BILLING_SERVICE_FAILED_REDIRECT = 4754;

    /**
     * No instances; only the constants are used.
     */
    private HandlerMessage()
    {
    }
}
