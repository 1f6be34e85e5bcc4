/*
 * Keeps the most recently signed-in account names, newest first and at most three, as a JSON array
 * string under one SpUtils key. Saving reads the list, moves or adds the name to the front, trims
 * it and writes it back.
 */
package com.cmcc.util;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.migusso.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 登录过的账号（最新的在前，最多3个），存于 SSO_HISTORY_USER
 */
public class HistoryUtil {
    static final String KEY = "SSO_HISTORY_USER";
    static final int MAX = 3;

    public static List<String> getHistoryUsers(Context context) {
        List<String> users = new ArrayList<String>();
        String saved = SpUtils.getString(context, KEY);
        // Nothing stored yet gives an empty list, never null.
        if (TextUtils.isEmpty(saved)) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                users.add(array.getString(i));
            }
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
        return users;
    }

    public static void saveHistoryUser(Context context, String user) {
        List<String> users = getHistoryUsers(context);
        // Removing first avoids duplicates. With [a, b, c], saving c gives [c, a, b], and saving d
        // gives [d, a, b].
        users.remove(user);
        users.add(0, user);
        JSONArray array = new JSONArray();
        for (int i = 0; i < users.size() && i < MAX; i++) {
            array.put(users.get(i));
        }
        SpUtils.putString(context, KEY, array.toString());
    }
}
