/*
 * Reads the body of a parsed volume order reply and copies four of its values into a new
 * DownloadFascicle. The tree is given at construction, and convert can be called any number of
 * times, returning a fresh object each time.
 */
package com.obletec.bplusc.presenter.converter;

import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

/**
 * Turns a volume order reply (fascicleID, fascicleName, url, size) into the volume to download.
 */
public class FascicleConverter
{
    private final ResponseTree tree;

    public FascicleConverter(ResponseTree tree)
    {
        this.tree = tree;
    }

    /** The volume; its fields stay null where the reply has none. */
    public DownloadFascicle convert()
    {
        DownloadFascicle fascicle = new DownloadFascicle();
        // A reply with no body node still yields a blank volume, not null, so callers check
        // fascicleId themselves.
        ResponseNode body = ResponseValues.body(tree);
        if (body != null)
        {
            fascicle.fascicleId = ResponseValues.value(body, "fascicleID");
            fascicle.fascicleName = ResponseValues.value(body, "fascicleName");
            fascicle.url = ResponseValues.value(body, "url");
            // The size is kept as the reply's text and is not parsed into a number.
            fascicle.sizeText = ResponseValues.value(body, "size");
        }
        return fascicle;
    }
}
