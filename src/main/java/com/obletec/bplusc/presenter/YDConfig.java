/*
 * Holds the linkType values a book subscription can carry; the private constructor keeps the class
 * from being instantiated.
 */
package com.obletec.bplusc.presenter;

/**
 * Where a book subscription comes from (BookSubscribePresenter.linkType).
 */
public final class YDConfig
{
    public static final int BOOK_READER = 1;

    public static final int LISTENING_BOOK = 2;

    private YDConfig()
    {
    }
}
