/*
 * Gives the one string resource used as loading text. The private constructor keeps the class from
 * being instantiated.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import com.melderio.client.R;

/**
 * The text shown while a page of the program loads.
 */
public final class LoadingTextProvider
{
    private LoadingTextProvider()
    {
    }

    public static int getLoadingTextResId()
    {
        return R.string.loading_data_text;
    }
}
