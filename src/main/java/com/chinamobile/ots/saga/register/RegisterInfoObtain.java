/*
 * Fetches a device's registration record from a license server over HTTP and turns its JSON into a
 * RegisteredInfo. getRegisterInfo checks reachability according to GlobalConf.DebugCTPType. It
 * then builds a GET URL from the IMEI, the app id and, when license checking is on, the license
 * id. It encodes that URL, decrypts the response and extracts its detail field.
 * getRegisterInfoAsync runs the same lookup on a new thread and hands the string to a listener;
 * parseRegisterInfoJsonStr is a separate step the caller applies to that string.
 */
package com.chinamobile.ots.saga.register;

import android.content.Context;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册信息获取类
 */

public class RegisterInfoObtain {
    private Context mContext = null;
    private boolean checkLicenseState = true;

    /**
     * 请求参数
     */
    private String appId;//应用ID

    public RegisterInfoObtain(Context context) {
        this.mContext = context;
        try {
            // appId defaults to the MD5 of the package name; if MD5 is unavailable the exception
            // is only printed and appId stays null until setAppid is called.
            appId = MD5Builder.getMD5(mContext.getPackageName());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * When false, getRegisterInfo sends an empty licenseid instead of asking LicenseHelper for
     * one.
     */
    public void setCheckLicenseState(boolean checkLicenseState) {
        this.checkLicenseState = checkLicenseState;
    }

    /**
     * Replaces the MD5 default; the given value is first passed through ComponentUtil.getAppid.
     */
    public void setAppid(String appId) {
        this.appId = ComponentUtil.getAppid(appId);
    }

    /**
     * Returns at once; the listener is invoked on the worker thread, not on the caller's thread.
     */
    public void getRegisterInfoAsync(OnRegisterInfoListener listener) {
        new Thread(new RegisterInfoTask(this, listener)).start();
    }

    /**
     * Blocking network call that returns an empty string when the server is unreachable, the
     * status is not 200 or the request throws.
     */
    public String getRegisterInfo() {
        String registeredInfoStr = "";

        //判断网络状态
        boolean isConnectedToWeb = false;
        // Values 0 to 2 probe the online-check server and 3 checks the CTP IP and port; any other
        // value leaves isConnectedToWeb false, so no request is made and "" is returned.
        switch (GlobalConf.DebugCTPType) {
            case 0:
            case 1:
            case 2:
                isConnectedToWeb = NetworkUtil.isCouldConnectToServer(SagaUrl.DEVICE_ONLINE_CHECK_SERVER, "{}");
                break;
            case 3:
                isConnectedToWeb = NetworkUtil.checkCTPConnectivity(SagaUrl.IP, SagaUrl.PORT);
                break;
        }

        if (isConnectedToWeb) {
            //设备注册信息获取
            String licenseId = "";
            if (checkLicenseState) {
                // Asked only when license checking is on; otherwise licenseid is sent empty.
                licenseId = LicenseHelper.getInstance().getLiscenseObject().licenseid;
            }

            // Connect and socket read timeouts are each 15000 ms.
            BasicHttpParams httpParameters = new BasicHttpParams();
            // 设置链接超时
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
            // 设置数据读取超时
            HttpConnectionParams.setSoTimeout(httpParameters, 15000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            //依据该URL创建HttpGet实例
            String requestURL = SagaUrl.LicenseUrl.LICENSE_INFO_OBTAIN + "imei=" +
                    DeviceInfoUtil.getIMEI(mContext) + "&appid=" + appId + "&licenseid=" + licenseId;

            // The whole URL, query string included, is encoded before SagaUrl.toServer builds the
            // final address.
            HttpGet httpGet = new HttpGet(SagaUrl.toServer(OTSCTPEncryptionUtil.encodeUrl(requestURL)));
            try {
                //执行此get请求
                HttpResponse response = httpclient.execute(httpGet);
                int code = response.getStatusLine().getStatusCode();
                // 如果访问成功
                if (code == HttpStatus.SC_OK) {
                    // 使用getContent()方法获得返回的内容
                    InputStream is = response.getEntity().getContent();
                    // The decode call receives the endpoint constant along with the raw body.
                    registeredInfoStr = FileUtils.readFromInputStream(is, null);
                    // 返回信息解密
                    registeredInfoStr = OTSCTPEncryptionUtil.decode(SagaUrl.LicenseUrl.LICENSE_INFO_OBTAIN, registeredInfoStr);
                } else {
                    registeredInfoStr = "";
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //从返回的JSON中取出detail字段
            switch (GlobalConf.DebugCTPType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // If the body is not JSON or has no detail key, registeredInfoStr keeps the
                    // whole decrypted body (or the empty string) rather than a detail value.
                    try {
                        JSONObject resultObject = new JSONObject(registeredInfoStr);
                        registeredInfoStr = resultObject.getString("detail");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        return registeredInfoStr;
    }

    /**
     * Always returns a non-null entity. For null or empty input its fields stay null. Every key is
     * required: getString throws on the first missing one, leaving that field and all later ones
     * null.
     */
    public RegisteredInfo parseRegisterInfoJsonStr(String registerInfoJsonStr) {
        RegisteredInfo registeredInfoEntity = new RegisteredInfo();
        if (registerInfoJsonStr != null && !registerInfoJsonStr.equals("")) {
            //json 解析创建实例对象
            try {
                JSONObject object = new JSONObject(registerInfoJsonStr);
                registeredInfoEntity.description = object.getString("description");
                registeredInfoEntity.distributeTime = object.getString("distributetime");
                registeredInfoEntity.expireTime = object.getString("expiretime");
                registeredInfoEntity.imsi = object.getString("imsi");
                registeredInfoEntity.imei = object.getString("imei");
                registeredInfoEntity.model = object.getString("model");
                registeredInfoEntity.remark = object.getString("remark");
                registeredInfoEntity.toolsversion = object.getString("toolsversion");
                registeredInfoEntity.name = object.getString("name");
                registeredInfoEntity.location = object.getString("location");
                registeredInfoEntity.licensetype = object.getString("licensetype");
                registeredInfoEntity.licenseStatus = object.getString("licensestatus");
                registeredInfoEntity.licenseState = object.getString("licensestate");

                //name为空或为公众用户时视为未授权
                String currentStatus = "Authorized";
                // Example: name "Public" yields currentStatus Unauthorized, with name and location
                // set to "None"; any other non-empty name yields Authorized.
                if (registeredInfoEntity.name.equals("") || registeredInfoEntity.name.equals("公众用户") || registeredInfoEntity.name.equals("Public")) {
                    currentStatus = "Unauthorized";
                    registeredInfoEntity.name = "None";
                    registeredInfoEntity.location = "None";
                }
                registeredInfoEntity.currentStatus = currentStatus;

            } catch (JSONException e) {

            }
        }
        return registeredInfoEntity;
    }

    /**
     * 注册信息获取回调接口
     */
    public interface OnRegisterInfoListener {

        /**
         * Receives the detail string, possibly empty, on the worker thread.
         */
        void onRegisterObtain(String obtainResult);

    }

    /**
     * 注册信息实体 对象
     */
    public class RegisteredInfo {
        /*
         * 授权状态
         */
        public String currentStatus;//当前状态：Authorized或Unauthorized
        public String name;//名称
        public String location;//地点
        /*
         * 备注信息
         */
        public String licensetype;
        /**
         * licenseState and licenseStatus are filled from the separate keys licensestate and
         * licensestatus.
         */
        public String licenseState;
        public String licenseStatus;
        public String description;//描述
        public String distributeTime;//授权时间
        public String expireTime;//过期时间
        public String imsi;
        public String imei;//登记的IMEI码
        public String model;//登记的终端型号
        public String remark;//备注信息
        public String toolsversion;//工具版本信息
    }

}
