/*
 * Keeps a SharedPreferences-backed cache of JSON texts fetched from the cloud: the CTP and test
 * server lists, the device list for this model, web and video content, and license info. A lazily
 * built singleton holds the store, and init must run before any getter, since the getters use the
 * store without a null check. Each get method reads its cache key and, when allowed and the entry
 * is empty, calls the matching update method. Update methods build a URL with
 * ResourceUpdateUrlFactory, fetch it through getInfoFromCloud after a connectivity check, and
 * cache the result.
 */
package com.chinamobile.ots.saga.updateres;

import android.content.Context;
import android.os.Build;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches server, device, web, video and license resources from the cloud and caches them.
 */
public class ResourceUpdateManager {

    /**
     * The string constants serve as cache keys; CTPSERVER and the test-server types are also
     * appended to request URLs.
     */
    public final static String CTPSERVER = "ctp";

    public final static String SPEEDTESTSERVER = "speedtest";

    public final static String FTPSERVER = "ftp";

    public final static String ALLTESTSERVER = "all";

    public final static String WEBJSON = "web";

    public final static String VIDEOJSON = "video";

    public final static String LICENSEINFOJSON = "license";

    public final static String LANGUAGE_PARAM = "zh";

    public final static String LANGUAGE_PARAM_EN = "en";

    /**
     * Numeric forms of "zh" and "en" for the license URL, chosen in
     * updateLicenseDepartmentJsonStr.
     */
    public final static int LICENSE_PARAM = 101;

    public final static int LICENSE_PARAM_EN = 10001;

    private OTSSharedPreferencesUtil preferencesUtil = null;

    private Context mContext = null;

    private ResourceUpdateManager() {
    }

    private static class InstanceHolder {
        /**
         * The holder class loads on the first getInstance call, so the instance is created lazily
         * and exactly once, without locking.
         */
        private static ResourceUpdateManager instance = new ResourceUpdateManager();
    }

    public static ResourceUpdateManager getInstance() {
        return ResourceUpdateManager.InstanceHolder.instance;
    }

    /**
     * Always configures the singleton, whichever instance receives the call; each call replaces
     * the store with a new one named "serverRes".
     */
    public ResourceUpdateManager init(Context _context) {
        getInstance().setContext(_context);
        getInstance().setPreferencesUtil(new OTSSharedPreferencesUtil(_context, "serverRes"));
        return getInstance();
    }

    public synchronized void clearData() {
        if (getInstance().getPreferencesUtil() == null) {
            getInstance().setPreferencesUtil(new OTSSharedPreferencesUtil(getInstance().getContext(), "serverRes"));
        }
        // Synchronized like cacheData on the single instance, so a clear cannot interleave with a
        // write.
        getInstance().getPreferencesUtil().clear();
    }

    public String getCloudServerJsonStr(boolean isNeedRequestFromCloud) {
        String json = getInstance().getPreferencesUtil().getString(CTPSERVER, "");
        // Both null and empty count as missing; with isNeedRequestFromCloud false, the cached
        // text, possibly empty, is returned without a request.
        if (isNeedRequestFromCloud && (json == null || json.equals(""))) {
            json = updateCloudServerJsonStr();
        }
        return json;
    }

    public String getTestServerJsonStr(String iptypetest, boolean isNeedRequestFromCloud) {
        String json = getInstance().getPreferencesUtil().getString(iptypetest, "");
        if (isNeedRequestFromCloud && (json == null || json.equals(""))) {
            json = updateTestServerJsonStr(iptypetest);
        }
        return json;
    }

    public void clear() {
        clearData();
    }

    public String getDeviceListJsonStr(boolean isNeedRequestFromCloud) {
        // The device list is cached under the raw model name, so it shares the key space with the
        // type constants.
        String key = android.os.Build.MODEL;
        String json = getInstance().getPreferencesUtil().getString(key, "");
        if (isNeedRequestFromCloud && (json == null || json.equals(""))) {
            json = updateDeviceListJsonStr();
        }
        return json;
    }

    public String getWebJsonStr(String paramEnter, boolean isNeedRequestFromCloud) {
        // Any value other than "en" falls back to "zh" (for example "fr" gives "zh"), and null
        // throws. The cache key ignores language, so once an entry exists it is returned for
        // either language.
        String param = "zh";
        if (paramEnter.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (paramEnter.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        String json = getInstance().getPreferencesUtil().getString(WEBJSON, "");
        if (isNeedRequestFromCloud) {
            if (json == null || json.equals("")) {
                json = updateWebJsonStr(param);
            }
        }
        return json;
    }

    public String getVideoJsonStr(String paramEnter, boolean isNeedRequestFromCloud) {
        String param = "zh";
        if (paramEnter.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (paramEnter.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        String json = getInstance().getPreferencesUtil().getString(VIDEOJSON, "");
        if (isNeedRequestFromCloud) {
            if (json == null || json.equals("")) {
                json = updateVideoJsonStr(param);
            }
        }
        return json;
    }

    public String getLicenseDepartmentJsonStr(String paramEnter, boolean isNeedRequestFromCloud) {
        String param = "zh";
        if (paramEnter.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (paramEnter.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        String json = getInstance().getPreferencesUtil().getString(LICENSEINFOJSON, "");
        if (isNeedRequestFromCloud) {
            // a cached error response is fetched again
            if (json == null || json.equals("") || json.contains("\u64cd\u4f5c\u5f02\u5e38")) {
                json = updateLicenseDepartmentJsonStr(param);
            }
        }
        return json;
    }

    /**
     * Maps "en" to LICENSE_PARAM_EN and everything else to LICENSE_PARAM. Unlike the other update
     * methods, it caches the result even when it is empty, which the getter still treats as
     * missing.
     */
    public String updateLicenseDepartmentJsonStr(String param) {
        int languageParam = LICENSE_PARAM;
        if (param.equals(LANGUAGE_PARAM_EN)) {
            languageParam = LICENSE_PARAM_EN;
        } else if (param.equals(LANGUAGE_PARAM)) {
            languageParam = LICENSE_PARAM;
        }

        String json = "";
        try {
            json = getInfoFromCloud(ResourceUpdateUrlFactory.getLicenseInfoUri(languageParam));
            cacheData(LICENSEINFOJSON, json);

        } catch (Exception e) {
        }

        return json;
    }

    /**
     * Normalises the language the same way as the getters, so direct callers passing other values
     * also request "zh".
     */
    public String updateWebJsonStr(String paramEnter) {
        String param = "zh";
        if (paramEnter.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (paramEnter.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        String json = "";
        try {
            json = getInfoFromCloud(ResourceUpdateUrlFactory.getWebUri(param));
            // Empty results, including those from a failed connectivity check, are not cached, so
            // a later getter call retries; exceptions are swallowed and give empty text.
            if (json != null && !json.equals("")) {
                cacheData(WEBJSON, json);
            }
        } catch (Exception e) {
        }
        return json;
    }

    public String updateVideoJsonStr(String paramEnter) {
        String param = "zh";
        if (paramEnter.equals("en")) {
            param = LANGUAGE_PARAM_EN;
        } else if (paramEnter.equals("zh")) {
            param = LANGUAGE_PARAM;
        }
        String json = "";
        try {
            json = getInfoFromCloud(ResourceUpdateUrlFactory.getVideoUri(param));
            if (json != null && !json.equals("")) {
                cacheData(VIDEOJSON, json);
            }

        } catch (Exception e) {
        }
        return json;
    }

    public String updateCloudServerJsonStr() {
        String json = "";
        try {
            json = getInfoFromCloud(ResourceUpdateUrlFactory.getCTPServerFullUri(CTPSERVER));
            if (json != null && !json.equals("")) {
                cacheData(CTPSERVER, json);
            }
        } catch (Exception e) {
        }
        return json;
    }

    public String updateTestServerJsonStr(String iptypetest) {
        String json = "";
        try {
            json = getInfoFromCloud(ResourceUpdateUrlFactory.getTestServerFullUri(iptypetest));
            if (json != null && !json.equals("")) {
                cacheData(iptypetest, json);
            }

        } catch (Exception e) {
        }
        return json;
    }

    public String updateDeviceListJsonStr() {
        // Build.MODEL may contain spaces; getDeviceListFullUri turns them into %20 for the
        // request, while the cache key keeps the raw name.
        String key = android.os.Build.MODEL;
        String json = "";
        try {
            json = getInfoFromCloud(ResourceUpdateUrlFactory.getDeviceListFullUri(key));
            if (json != null && !json.equals("")) {
                cacheData(key, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Refreshes all cached resources.
     *
     * @param isAsyn run in a new thread if true, else on the calling thread
     * @return true if no exception was recorded
     */
    public boolean updateAll(boolean isAsyn) {
        // With isAsyn true the method returns as soon as the thread starts, before any update has
        // run; with false, run() executes every update on the calling thread.
        UpdateAllThread thread = new UpdateAllThread();
        if (isAsyn) {
            thread.start();
        } else {
            thread.run();
        }
        return !thread.isHasExeception();
    }

    /**
     * Parses the server entries under the given name from a response.
     *
     * @param jsonStr response json
     * @param name    key of the array inside "detail"
     * @return list of ServerObject
     */
    public List queryServerObjects(String jsonStr, String name) {
        // A null jsonStr throws before the try. Any missing or mistyped field throws
        // JSONException, which is caught, and entries added before the failure stay in the
        // returned list.
        List arrayList = new ArrayList();
        if (!jsonStr.equals("")) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                // The status is read only to require that it exists as an integer; its value is
                // never checked.
                jsonObj.getInt("status");
                // Only a message equal to the escaped marker text yields entries; any other
                // message returns an empty list.
                if (jsonObj.getString("message").equals("\u6210\u529f")) {
                    JSONObject detail = jsonObj.getJSONObject("detail");
                    JSONArray array = detail.getJSONArray(name);
                    for (int i = 0; i < array.length(); i++) {
                        ServerObject object = new ServerObject();
                        JSONObject object_i = array.getJSONObject(i);
                        object.id = object_i.getString("id");
                        object.name = object_i.getString("name");
                        object.value = object_i.getString("value");
                        arrayList.add(object);
                    }
                    return arrayList;
                } else {
                    return arrayList;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * Requests the given uri if the server is reachable.
     *
     * @param uri request uri
     * @return response body, or "" if unreachable
     */
    private String getInfoFromCloud(String uri) {
        String body = "{}";
        String result = "";

        boolean isCouldConnectToServer = false;

        // DebugCTPType picks the probe: 0, 1 and 2 check the device-online server with the "{}"
        // body, 3 checks SagaUrl.IP and PORT, and any other value leaves the flag false, so no
        // request is made and empty text is returned.
        switch (GlobalConf.DebugCTPType) {
            case 0:
            case 1:
            case 2:
                isCouldConnectToServer = NetworkUtil.isCouldConnectToServer(SagaUrl.DEVICE_ONLINE_CHECK_SERVER, body);
                break;
            case 3:
                isCouldConnectToServer = NetworkUtil.checkCTPConnectivity(SagaUrl.IP, SagaUrl.PORT);
                break;
            default:
        }

        if (isCouldConnectToServer) {
            // Runs CloudRequestWorker in a new thread through HandlerWorkingManager with a 10000
            // ms argument and the uri; the cast expects the worker's String result.
            result = (String) new HandlerWorkingManager(new CloudRequestWorker(this)).workInNewThread(10000L, uri);
        }
        return result;
    }

    private synchronized void cacheData(String key, String json) {
        getInstance().getPreferencesUtil().setString(key, json);
    }

    private void setContext(Context mContext) {
        this.mContext = mContext;
    }

    private Context getContext() {
        return mContext;
    }

    private void setPreferencesUtil(OTSSharedPreferencesUtil preferencesUtil) {
        this.preferencesUtil = preferencesUtil;
    }

    private OTSSharedPreferencesUtil getPreferencesUtil() {
        return preferencesUtil;
    }

    private class UpdateAllThread extends Thread {

        private boolean hasException = false;

        public boolean isHasExeception() {
            return hasException;
        }

        /**
         * Refreshes five resources in a fixed order; license info is not in this set, and web and
         * video are always fetched in "zh".
         */
        public void run() {

            updateCloudServerJsonStr();

            updateDeviceListJsonStr();

            updateTestServerJsonStr(SPEEDTESTSERVER);

            updateVideoJsonStr("zh");

            updateWebJsonStr("zh");
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing ResourceUpdateManager;
     * queryServerObjects supplies it implicitly.
     */
    public class ServerObject {
        public String id;
        public String name;
        public String value;
    }

}
