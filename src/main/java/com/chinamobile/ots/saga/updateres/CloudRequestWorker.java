/*
 * Fetches one resource URL for ResourceUpdateManager: the URL is encoded, requested synchronously,
 * and the body is decoded only when the status is HTTP 200.
 */
package com.chinamobile.ots.saga.updateres;

import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.handler.OnHandlerWorking;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import java.net.HttpURLConnection;

/**
 * 获取原始数据的核心类
 */
class CloudRequestWorker implements OnHandlerWorking {

    final ResourceUpdateManager manager;

    CloudRequestWorker(ResourceUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public Object handlerWorking(Object[] params) {
        String url = (String) params[0];
        //编码url
        String urlEncode = OTSCTPEncryptionUtil.encodeUrl(url);
        // The status is read back afterwards from the same shared client, so it has to reflect
        // this get call.
        String resultBodyAses = OTSHttpClientManager.getSyncHttpClient().get(urlEncode);

        String resutlBody = "";

        if (OTSHttpClientManager.getSyncHttpClient().getResponseCode() != HttpURLConnection.HTTP_OK) {
            return resutlBody;
        }else{
            // Decoding uses the original, unencoded URL together with the raw body; any other
            // status returns empty text instead.
            resutlBody = OTSCTPEncryptionUtil.decode((String) params[0], resultBodyAses);
        }


        return resutlBody;
    }
}
