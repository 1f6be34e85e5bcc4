package com.cmcc.migusso.service.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.migusso.service.IPCCallback;
import com.cmcc.migusso.service.SsoServiceDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in core that SsoService loads through CmccInterface (the real core talks
 * to the operator's sign-in servers). It answers each command of the binder protocol from a small
 * account store kept in the app's preferences:
 * <ul>
 * <li>the store starts with the accounts of {@link #SEED_ACCOUNTS}; registering adds accounts;</li>
 * <li>a known account with its password (or an SMS code sent to its phone) signs in and gets a
 * fresh token; anything else is refused with the protocol's result codes;</li>
 * <li>there is no SIM sign-in here, so one-key sign-in only works for an account already signed in
 * on this device (the single sign-on list).</li>
 * </ul>
 * SMS codes are "sent" into {@link #lastSmsCode(String)}, which stands for the phone's inbox.
 */
public class BusinessThread extends Thread implements SsoServiceDao {
    private static final String TAG = "SSO_STANDIN";
    private static final String PREFS = "cmcc_sso_standin";

    /**
     * The seed data: username, password ("" = none set yet), nickname, email, legacy flag (an old
     * account that has to be upgraded before it can sign in with a password).
     */
    static final String SEED_ACCOUNTS = "["
            + "{\"username\":\"13800138000\",\"password\":\"migu1234\",\"nickname\":\"咪咕用户\","
            + "\"msisdn\":\"13800138000\",\"email\":\"user@example.com\"},"
            + "{\"username\":\"olduser@example.com\",\"password\":\"\",\"nickname\":\"\","
            + "\"msisdn\":\"\",\"email\":\"olduser@example.com\",\"legacy\":true},"
            + "{\"username\":\"newuser@example.com\",\"password\":\"\",\"nickname\":\"\","
            + "\"msisdn\":\"\",\"email\":\"newuser@example.com\"}"
            + "]";

    static final int OK = 102000;
    static final int BAD_PARAMS = 102203;
    static final int AUTO_LOGIN_FAILED = 102201;
    static final int NOT_REGISTERED = 103103;
    static final int WRONG_PASSWORD = 103105;
    static final int BAD_PHONE = 103106;
    static final int BAD_SMS_CODE = 103108;
    static final int SIMPLE_PASSWORD = 103131;
    static final int PHONE_BOUND = 103142;
    static final int BAD_NICKNAME = 103143;
    static final int WRONG_OLD_PASSWORD = 103212;
    static final int ALREADY_REGISTERED = 103265;
    static final int BAD_PASSWORD = 103266;

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Map<String, String> smsInbox = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
    private volatile boolean cancelled = false;
    private Context context;

    /** The last SMS code sent to this phone number (the phone's inbox), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (smsInbox) {
            return smsInbox.get(phone);
        }
    }

    @Override
    public void start(Context context) {
        this.context = context.getApplicationContext();
        setName("sso-core");
        setDaemon(true);
        start();
    }

    @Override
    public void addPacket(Bundle packet, IPCCallback callback) {
        queue.offer(new Object[] { packet, callback });
    }

    @Override
    public void cancelThread() {
        cancelled = true;
    }

    @Override
    public void run() {
        while (true) {
            Object[] item;
            try {
                item = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            Bundle packet = (Bundle) item[0];
            IPCCallback callback = (IPCCallback) item[1];
            if (packet.getInt("commandid") == -1) {
                return;
            }
            if (cancelled) {
                continue;
            }
            Bundle reply;
            try {
                reply = handle(packet);
            } catch (Exception e) {
                Log.e(TAG, "request failed", e);
                reply = result(packet.getInt("nextcommandid", packet.getInt("commandid")), 102204, "服务忙");
            }
            if (callback != null) {
                try {
                    callback.callback(reply);
                } catch (RemoteException e) {
                    Log.w(TAG, "caller is gone", e);
                }
            }
        }
    }

    private Bundle handle(Bundle p) throws Exception {
        int command = p.getInt("commandid");
        if (command == 2) {
            // check the calling app, then run the command it asked for
            command = p.getInt("nextcommandid");
            if (TextUtils.isEmpty(p.getString("appid")) || TextUtils.isEmpty(p.getString("appkey"))
                    || TextUtils.isEmpty(p.getString("packagename"))) {
                return result(command, BAD_PARAMS, "参数错误");
            }
        }
        synchronized (BusinessThread.class) {
            switch (command) {
            case 3:
            case 4:
                return oneKeyLogin(command, p.getString("username"));
            case 5:
                return passwordLogin(p.getString("username"), p.getString("password"));
            case 6:
                return smsLogin(p.getString("username"), p.getString("password"));
            case 7:
                return userList(command);
            case 8:
                return changeAccount(p.getString("username"));
            case 9:
                return cleanSso(p.getString("passid"));
            case 10:
                return register(p.getString("username"), p.getString("password"), p.getString("validcode"));
            case 11:
                return resetPassword(p.getString("username"), p.getString("password"), p.getString("validcode"));
            case 12:
                return changePassword(p.getString("username"), p.getString("password"), p.getString("newpassword"));
            case 13:
                return sendSmsCode(p.getString("username"), p.getString("busitype"));
            case 26:
                return upgrade(p.getString("username"), p.getString("password"));
            case 27:
                return queryUserInfo(p.getString("username"));
            case 28:
                return changeNickname(p.getString("username"), p.getString("nickname"));
            case 29:
                return uploadAvatar(p.getString("username"), p.getString("avatarpath"));
            case 30:
                return bindPhone(p.getString("username"), p.getString("newphone"), p.getString("validcode"));
            case 31:
                return verifyOldPhone(p.getString("username"), p.getString("validcode"));
            default:
                // 16 (choose a SIM card) and anything else: there is no SIM sign-in here
                return result(command, AUTO_LOGIN_FAILED, "不支持的请求");
            }
        }
    }

    // ---- commands ----

    private Bundle oneKeyLogin(int command, String username) throws Exception {
        JSONArray signedIn = signedIn();
        String user = null;
        for (int i = 0; i < signedIn.length(); i++) {
            if (TextUtils.isEmpty(username) || username.equals(signedIn.getString(i))) {
                user = signedIn.getString(i);
                break;
            }
        }
        if (user == null || account(user) == null) {
            return result(command, AUTO_LOGIN_FAILED, "自动登录失败");
        }
        return token(command, account(user));
    }

    private Bundle passwordLogin(String username, String password) throws Exception {
        JSONObject a = account(username);
        if (a == null) {
            return result(5, NOT_REGISTERED, "账号未注册");
        }
        if (a.optBoolean("legacy") || TextUtils.isEmpty(a.optString("password"))
                || !a.optString("password").equals(password)) {
            return result(5, WRONG_PASSWORD, "账号或密码错误");
        }
        return token(5, a);
    }

    private Bundle smsLogin(String phone, String code) throws Exception {
        if (!isPhone(phone)) {
            return result(6, BAD_PHONE, "手机号码格式错误");
        }
        JSONObject a = account(phone);
        if (a == null) {
            return result(6, NOT_REGISTERED, "手机号码未注册");
        }
        if (!takeCode(phone, "3", code)) {
            return result(6, BAD_SMS_CODE, "短信验证码错误");
        }
        return token(6, a);
    }

    private Bundle userList(int command) throws Exception {
        Bundle b = result(command, OK, "成功");
        b.putString("userlist", signedIn().toString());
        return b;
    }

    private Bundle changeAccount(String username) throws Exception {
        JSONArray signedIn = signedIn();
        JSONArray reordered = new JSONArray();
        boolean found = false;
        for (int i = 0; i < signedIn.length(); i++) {
            if (signedIn.getString(i).equals(username)) {
                found = true;
            }
        }
        if (!found) {
            return result(8, AUTO_LOGIN_FAILED, "账号未登录");
        }
        reordered.put(username);
        for (int i = 0; i < signedIn.length(); i++) {
            if (!signedIn.getString(i).equals(username)) {
                reordered.put(signedIn.getString(i));
            }
        }
        prefs().edit().putString("signedin", reordered.toString()).commit();
        return userList(8);
    }

    private Bundle cleanSso(String passid) throws Exception {
        JSONArray signedIn = signedIn();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < signedIn.length(); i++) {
            JSONObject a = account(signedIn.getString(i));
            if (passid != null && a != null && !passid.equals(a.optString("passid"))) {
                kept.put(signedIn.getString(i));
            }
        }
        prefs().edit().putString("signedin", kept.toString()).commit();
        return result(9, OK, "成功");
    }

    private Bundle register(String phone, String password, String code) throws Exception {
        if (!isPhone(phone)) {
            return result(10, BAD_PHONE, "手机号码格式错误");
        }
        if (account(phone) != null) {
            return result(10, ALREADY_REGISTERED, "该手机号码已注册");
        }
        if (!takeCode(phone, "1", code)) {
            return result(10, BAD_SMS_CODE, "短信验证码错误");
        }
        if (!validPassword(password)) {
            return result(10, BAD_PASSWORD, "密码格式错误");
        }
        JSONObject a = new JSONObject();
        a.put("username", phone);
        a.put("password", password);
        a.put("nickname", "");
        a.put("msisdn", phone);
        a.put("email", "");
        saveAccount(a);
        return result(10, OK, "注册成功");
    }

    private Bundle resetPassword(String phone, String password, String code) throws Exception {
        JSONObject a = account(phone);
        if (a == null) {
            return result(11, NOT_REGISTERED, "手机号码未注册");
        }
        if (!takeCode(phone, "2", code)) {
            return result(11, BAD_SMS_CODE, "短信验证码错误");
        }
        if (!validPassword(password)) {
            return result(11, BAD_PASSWORD, "密码格式错误");
        }
        a.put("password", password);
        saveAccount(a);
        return result(11, OK, "重置成功");
    }

    private Bundle changePassword(String username, String oldPassword, String newPassword) throws Exception {
        JSONObject a = findAccount(username);
        if (a == null) {
            return result(12, NOT_REGISTERED, "账号未注册");
        }
        String current = a.optString("password");
        if (!current.equals(oldPassword == null ? "" : oldPassword)) {
            return result(12, WRONG_OLD_PASSWORD, "原密码错误");
        }
        if (!validPassword(newPassword)) {
            return result(12, BAD_PASSWORD, "密码格式错误");
        }
        a.put("password", newPassword);
        saveAccount(a);
        return result(12, OK, "修改成功");
    }

    private Bundle sendSmsCode(String phone, String busitype) throws Exception {
        if (!isPhone(phone)) {
            return result(13, BAD_PHONE, "手机号码格式错误");
        }
        boolean known = account(phone) != null || accountByPhone(phone) != null;
        if ("1".equals(busitype) && known) {
            return result(13, ALREADY_REGISTERED, "该手机号码已注册");
        }
        if (("2".equals(busitype) || "3".equals(busitype) || "7".equals(busitype)) && !known) {
            return result(13, NOT_REGISTERED, "手机号码未注册");
        }
        if ("6".equals(busitype) && known) {
            return result(13, PHONE_BOUND, "该手机号码已被其他用户绑定");
        }
        // No SMS goes out. The six-digit code (100000 to 999999) is only stored in smsInbox and in
        // the preferences under code_<busitype>_<phone>. Because the key includes the business
        // type, a code sent for type 1 (register) fails takeCode for type 3 (SMS sign-in).
        String code = String.valueOf(100000 + random.nextInt(900000));
        synchronized (smsInbox) {
            smsInbox.put(phone, code);
        }
        prefs().edit().putString("code_" + busitype + "_" + phone, code).commit();
        return result(13, OK, "验证码已发送");
    }

    private Bundle upgrade(String username, String password) throws Exception {
        JSONObject a = account(username);
        if (a == null) {
            return result(26, NOT_REGISTERED, "账号未注册");
        }
        if (!validPassword(password)) {
            return result(26, BAD_PASSWORD, "密码格式错误");
        }
        a.put("legacy", false);
        a.put("password", password);
        saveAccount(a);
        return result(26, OK, "升级成功");
    }

    private Bundle queryUserInfo(String username) throws Exception {
        JSONObject a = account(username);
        if (a == null) {
            a = accountByPhone(username);
        }
        if (a == null) {
            return result(27, NOT_REGISTERED, "账号未注册");
        }
        return userInfo(27, a);
    }

    private Bundle changeNickname(String username, String nickname) throws Exception {
        JSONObject a = findAccount(username);
        if (a == null) {
            return result(28, NOT_REGISTERED, "账号未注册");
        }
        if (TextUtils.isEmpty(nickname) || nickname.length() > 16) {
            return result(28, BAD_NICKNAME, "昵称格式非法");
        }
        a.put("nickname", nickname);
        saveAccount(a);
        return result(28, OK, "修改成功");
    }

    private Bundle uploadAvatar(String username, String path) throws Exception {
        JSONObject a = findAccount(username);
        if (a == null) {
            return result(29, NOT_REGISTERED, "账号未注册");
        }
        File source = new File(path);
        if (!source.isFile()) {
            return result(29, BAD_PARAMS, "头像文件不存在");
        }
        // Nothing is uploaded to any server: the picture is copied into the app's own files
        // directory, and its file: URI becomes the account's avatar.
        File dir = new File(context.getFilesDir(), "sso_avatars");
        dir.mkdirs();
        File target = new File(dir, a.optString("passid") + "_" + System.currentTimeMillis() + ".jpg");
        FileInputStream in = new FileInputStream(source);
        FileOutputStream out = new FileOutputStream(target);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
        a.put("avatar", target.toURI().toString());
        saveAccount(a);
        return userInfo(29, a);
    }

    private Bundle bindPhone(String username, String newPhone, String code) throws Exception {
        JSONObject a = findAccount(username);
        if (a == null) {
            return result(30, NOT_REGISTERED, "账号未注册");
        }
        if (!isPhone(newPhone)) {
            return result(30, BAD_PHONE, "手机号码格式错误");
        }
        JSONObject byPhone = accountByPhone(newPhone);
        JSONObject byName = account(newPhone);
        String passid = a.optString("passid");
        if ((byPhone != null && !byPhone.optString("passid").equals(passid))
                || (byName != null && !byName.optString("passid").equals(passid))) {
            return result(30, PHONE_BOUND, "该手机号码已被其他用户绑定");
        }
        if (!takeCode(newPhone, "6", code)) {
            return result(30, BAD_SMS_CODE, "短信验证码错误");
        }
        a.put("msisdn", newPhone);
        saveAccount(a);
        return result(30, OK, "绑定成功");
    }

    private Bundle verifyOldPhone(String phone, String code) throws Exception {
        if (accountByPhone(phone) == null) {
            return result(31, NOT_REGISTERED, "手机号码未注册");
        }
        if (!takeCode(phone, "7", code)) {
            return result(31, BAD_SMS_CODE, "短信验证码错误");
        }
        return result(31, OK, "验证成功");
    }

    // ---- replies ----

    private Bundle result(int command, int code, String text) {
        Bundle b = new Bundle();
        b.putInt("commandid", command);
        b.putInt("resultCode", code);
        b.putString("resultString", text);
        return b;
    }

    private Bundle token(int command, JSONObject a) throws Exception {
        String username = a.getString("username");
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        // The token is made on the device from 16 random bytes, as "STtoken" followed by 32 hex
        // digits. It is not issued by any sign-in server; the only record of it is the preferences
        // entry token_<token> that maps it to the username.
        StringBuilder token = new StringBuilder("STtoken");
        for (byte x : bytes) {
            token.append(String.format("%02x", x));
        }
        prefs().edit().putString("token_" + token, username).commit();
        JSONArray signedIn = signedIn();
        JSONArray updated = new JSONArray();
        updated.put(username);
        for (int i = 0; i < signedIn.length(); i++) {
            if (!signedIn.getString(i).equals(username)) {
                updated.put(signedIn.getString(i));
            }
        }
        prefs().edit().putString("signedin", updated.toString()).commit();
        Bundle b = result(command, OK, "成功");
        b.putString("token", token.toString());
        b.putString("passid", a.getString("passid"));
        b.putString("username", username);
        return b;
    }

    private Bundle userInfo(int command, JSONObject a) {
        Bundle b = result(command, OK, "成功");
        b.putString("avatar", a.optString("avatar"));
        b.putString("nickname", a.optString("nickname"));
        b.putString("msisdn", a.optString("msisdn"));
        b.putString("email", a.optString("email"));
        b.putString("implicit", TextUtils.isEmpty(a.optString("password")) ? "1" : "0");
        return b;
    }

    // ---- the store ----

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private JSONObject accounts() throws Exception {
        String saved = prefs().getString("accounts", null);
        if (saved != null) {
            return new JSONObject(saved);
        }
        JSONObject all = new JSONObject();
        JSONArray seed = new JSONArray(SEED_ACCOUNTS);
        for (int i = 0; i < seed.length(); i++) {
            JSONObject a = seed.getJSONObject(i);
            // Passids are assigned on the device. The three seed accounts get 10000001, 10000002
            // and 10000003. Later accounts get 10000001 plus the store's size in saveAccount, so
            // the first registered account gets 10000004.
            a.put("passid", String.valueOf(10000001 + i));
            all.put(a.getString("username"), a);
        }
        prefs().edit().putString("accounts", all.toString()).commit();
        return all;
    }

    private JSONObject account(String username) throws Exception {
        if (TextUtils.isEmpty(username)) {
            return null;
        }
        return accounts().optJSONObject(username);
    }

    private JSONObject accountByPhone(String phone) throws Exception {
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        JSONObject all = accounts();
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            JSONObject a = all.getJSONObject(keys.next());
            if (phone.equals(a.optString("msisdn"))) {
                return a;
            }
        }
        return null;
    }

    /** By username, else by bound phone (the account page uses the phone once one is bound). */
    private JSONObject findAccount(String loginId) throws Exception {
        JSONObject a = account(loginId);
        return a != null ? a : accountByPhone(loginId);
    }

    private void saveAccount(JSONObject a) throws Exception {
        JSONObject all = accounts();
        if (!a.has("passid")) {
            a.put("passid", String.valueOf(10000001 + all.length()));
        }
        all.put(a.getString("username"), a);
        prefs().edit().putString("accounts", all.toString()).commit();
    }

    private JSONArray signedIn() throws Exception {
        return new JSONArray(prefs().getString("signedin", "[]"));
    }

    /** A code is good once: it must be the last one sent to this phone for this business type. */
    private boolean takeCode(String phone, String busitype, String code) {
        String key = "code_" + busitype + "_" + phone;
        String sent = prefs().getString(key, null);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        prefs().edit().remove(key).commit();
        return true;
    }

    private static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    private static boolean validPassword(String s) {
        if (s == null || s.length() < 6 || s.length() > 16) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < 0x21 || s.charAt(i) > 0x7E) {
                return false;
            }
        }
        return true;
    }
}
