/*
 * Asks a server, on its own thread, for an address string and hands it to the listener given at
 * construction. The URL is built from host and passed through SagaUrl.toServer, and a short JSON
 * reply is read for its "IP" value. Any failure (no body, a body of unknown or too large length,
 * bad JSON, timeout or connection error) still reaches the listener, as "--". The callback runs on
 * this thread, not on the caller's.
 */
package com.chinamobile.ots.util.common;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.log.OTSLog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class ExternalIpFetcher extends Thread {
    private final String host;
    /**
     * May be null; run() then still does the request, but no result is reported.
     */
    private final NetworkUtil.ExternalIpListener listener;

    ExternalIpFetcher(String host, NetworkUtil.ExternalIpListener listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        try {
            BasicHttpParams params = new BasicHttpParams();
            // Connect and read waits are each capped at 3000 ms, so a host that does not answer
            // ends in the catch with "--" rather than holding the thread.
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 3000);
            HttpClient httpClient=new DefaultHttpClient(params);
            HttpGet httpGet =new HttpGet(SagaUrl.toServer("http://"+host+":9100/ueaddressdetect.action"));
            HttpResponse response=httpClient.execute(httpGet);
            HttpEntity entity=response.getEntity();
            String result;
            if(entity!=null){
                long length=entity.getContentLength();
                // getContentLength is -1 when the server sends no length, and such replies are
                // rejected along with any of 1024 bytes or more before the body is read; a
                // 2000-byte reply gives "--".
                if(length != -1 && length < 1024){
                    result = EntityUtils.toString(entity);
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws if the reply has no "IP" key or is not a JSON object, and
                    // the catch below turns that into "--".
                    result = jsonObject.getString("IP");
                    if(listener != null)
                        listener.onExternalIpObtain(result);
                }
                else {
                    OTSLog.e("getExternalIP", "Response too long or error.");
                    if(listener != null)    listener.onExternalIpObtain("--");
                }
            }
            else {
                OTSLog.e("getExternalIP", "Null:" + response.getStatusLine().toString());
                if(listener != null)    listener.onExternalIpObtain("--");
            }
        } catch (Exception e) {
            // Catches timeouts, connection errors and JSON errors alike, so a failed request still
            // produces a "--" callback.
            if(listener != null)    listener.onExternalIpObtain("--");
        }
    }
}
