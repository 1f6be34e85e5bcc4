package com.cmcc.migusso.sdk.auth;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把服务返回的Bundle转换成回调给应用的JSON
 */
public class AuthnResult {

    public static JSONObject getResult(int resultCode) {
        return getResult(resultCode, null);
    }

    public static JSONObject getResult(int resultCode, String resultString) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", resultCode);
            if (resultString != null) {
                json.put("resultString", resultString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 登录成功：token、passid及登录的账号 */
    public static JSONObject getResultForToken(Bundle b) {
        JSONObject json = getResult(b.getInt("resultCode"), b.getString("resultString"));
        try {
            json.put("token", b.getString("token"));
            json.put("passid", b.getString("passid"));
            json.put("username", b.getString("username"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 账号列表 */
    public static JSONObject getUserList(Bundle b) {
        JSONObject json = getResult(b.getInt("resultCode"), b.getString("resultString"));
        try {
            json.put("userlist", b.getString("userlist"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 用户资料：头像、昵称、手机号、邮箱、是否未设置密码 */
    public static JSONObject getUserInfo(Bundle b) {
        JSONObject json = getResult(b.getInt("resultCode"), b.getString("resultString"));
        try {
            json.put("avatar", b.getString("avatar"));
            json.put("nickname", b.getString("nickname"));
            json.put("msisdn", b.getString("msisdn"));
            json.put("email", b.getString("email"));
            json.put("implicit", b.getString("implicit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** 没有可用的服务时，带上最新服务安装包的地址 */
    public static JSONObject callbackForUri(int resultCode, String uri) {
        JSONObject json = getResult(resultCode, null);
        try {
            json.put("uri", uri);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
