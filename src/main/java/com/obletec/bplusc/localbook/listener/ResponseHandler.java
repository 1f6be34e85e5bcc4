package com.obletec.bplusc.localbook.listener;

/**
 * Receives what a ChapterDataSource read from a downloaded content, on the main thread.
 */
public interface ResponseHandler {

    /**
     * A chapter was read (result: a ChapterData) for the request type it was asked with.
     */
    void onResult(Object result, int request);

    /** The chapter asked for with this request type could not be read. */
    void onError(int status, int request, String message);
}
