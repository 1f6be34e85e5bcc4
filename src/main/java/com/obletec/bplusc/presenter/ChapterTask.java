/*
 * Sends the getChapterDownloadInfo call after flattening the caller's chapter id list into one
 * string parameter, then passes the status and parsed reply on to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;

/**
 * Asks where chapters of a book are downloaded from (getChapterDownloadInfo: bookId, chapterId a
 * list of chapter ids): "0" with a DownloadInfo (chapterID, chapterName, url, fileSize) per
 * chapter, 2016 with the ProductInfo to buy first. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ChapterTask extends AbsPresenter
{
    public static final int REQUEST_CODE = 94;

    public ChapterTask(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getChapterDownloadInfo";
    }

    /** The chapter id list goes out as one comma-separated chapterIds. */
    @Override
    public void prepareParams(Bundle bundle)
    {
        // A null bundle, or a "chapterId" value that is not a List, leaves the bundle as it was,
        // and no chapterIds key is added.
        Object ids = bundle == null ? null : bundle.getSerializable("chapterId");
        if (ids instanceof List)
        {
            StringBuilder joined = new StringBuilder();
            for (Object id : (List) ids)
            {
                // A comma goes before every id except the first, so none leads or trails: [101,
                // 102, 103] gives "101,102,103".
                if (joined.length() > 0)
                {
                    joined.append(',');
                }
                // Each element is appended in its string form, so numbers and strings both work,
                // and a null element appends "null".
                joined.append(id);
            }
            // The joined string is written into the caller's own bundle, and the original
            // "chapterId" list stays in it too.
            bundle.putString("chapterIds", joined.toString());
        }
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
