package com.obletec.bplusc.net.callback;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * What a file transfer of the download service reports: bytes so far, the end, or a failure.
 */
public interface ResponseHandler {

    /** downloaded of total bytes are on storage (total -1 while unknown). */
    void onProgress(DownloadData data, long downloaded, long total);

    /** The whole file is on storage at data.filePath. */
    void onFinish(DownloadData data);

    /** The transfer stopped on an error (HTTP status or "-1"); the part fetched stays. */
    void onError(DownloadData data, String code);
}
