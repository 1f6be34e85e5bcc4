/*
 * Reads the publishing details once, in the constructor, and keeps the resulting PublishInfo for
 * the getter.
 */
package com.obletec.bplusc.presenter.parser;

import com.obletec.bplusc.presenter.model.PublishInfo;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

/**
 * Reads the publishing details of Response.GetPublishInfoRsp.PublishInfo; every field is null
 * (the character count -1) when the reply holds none.
 */
public class PublishInfoParser
{
    private final PublishInfo publishInfo;

    public PublishInfoParser(ResponseTree data)
    {
        // node is null when the reply has no PublishInfo; ResponseValues.value then gives null for
        // every field, and a PublishInfo is still built.
        ResponseNode node = OrderItems.first(ResponseValues.nodes(data, "PublishInfo"));
        publishInfo = new PublishInfo(ResponseValues.value(node, "isbn"), ResponseValues.value(node, "printDate"),
                ResponseValues.value(node, "publisher"), ResponseValues.value(node, "author"),
                ResponseValues.value(node, "edition"), ResponseValues.value(node, "printOrder"),
                ResponseValues.value(node, "pageCount"), ResponseValues.value(node, "format"),
                ResponseValues.value(node, "paper"), ResponseValues.value(node, "packaging"),
                ResponseValues.value(node, "language"));
        // charCount is the only number, with -1 passed as the fallback to UrlChecker.parseInt; the
        // other fields stay text.
        publishInfo.charCount = UrlChecker.parseInt(ResponseValues.value(node, "charCount"), -1);
    }

    /**
     * Returns the same object every time, so a change made by one caller is seen by the next.
     */
    public PublishInfo getPublishInfo()
    {
        return publishInfo;
    }
}
