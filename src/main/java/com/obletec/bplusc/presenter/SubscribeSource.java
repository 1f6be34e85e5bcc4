/*
 * Has one constant; SubscribeContentPresenter.source holds it or null.
 */
package com.obletec.bplusc.presenter;

/**
 * The screen a purchase is made from.
 */
public enum SubscribeSource
{
    BOOK_READER
}
