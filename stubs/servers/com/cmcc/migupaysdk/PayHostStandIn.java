package com.cmcc.migupaysdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Migu pay host (billing), listening on 127.0.0.1. It speaks the pay SDK's
 * protocol: POST bodies {@code xml=<request XML>&nav=sdk}, flat XML replies signed like the SDK
 * signs (MD5 over the sorted fields and the sign key), passid carried AES-encrypted. One Migu coin
 * account: passid 10000001 (13800138000), 2,000 charged + 1,000 donated coins, pay password 123456.
 * Billing: nothing is ever paid or charged here - the cashier pages never lead to a success page.
 */
public class PayHostStandIn {
    public static final String PASSID = "10000001";
    public static final String PHONE = "13800138000";
    public static final String PAY_PASSWORD = "123456";

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String AES_KEY = "YOUR_AES_KEY";
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private String payPasswordMd5 = md5(PAY_PASSWORD);
    private String freePwdType = "1";
    private String resetCode;
    private int orders;

    public PayHostStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The pay host address the app is given (goToPay / goToMyMigu). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The code "sent by SMS" to the account's phone for resetting the pay password. */
    public synchronized String lastResetCode() {
        return resetCode;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.endsWith(".html") && !path.equals("/pay/ask-for.html")) {
            send(ex, "text/html", "<html><body>支付未完成</body></html>");
            return;
        }
        String body = read(ex.getRequestBody());
        String xml = body.startsWith("xml=") ? body.substring(4) : body;
        if (xml.endsWith("&nav=sdk")) {
            xml = xml.substring(0, xml.length() - "&nav=sdk".length());
        }
        Map<String, String> req = parse(xml);
        Map<String, String> reply = new LinkedHashMap<String, String>();
        if (req.containsKey("nonce")) {
            reply.put("nonce", req.get("nonce"));
        }
        try {
            answer(path, req, reply);
        } catch (Exception e) {
            reply.put("code", "9000");
            reply.put("message", "系统内部错误");
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        for (Map.Entry<String, String> e : reply.entrySet()) {
            out.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        out.append("<sign>").append(sign(reply)).append("</sign></response>");
        send(ex, "text/xml", out.toString());
    }

    private void answer(String path, Map<String, String> req, Map<String, String> reply) throws Exception {
        if (path.equals("/pay/ask-for.html")) {
            if ("1".equals(req.get("type"))) {
                // a Migu coin charge order
                if (!verify(req) || !PASSID.equals(decrypt(req.get("passid")))) {
                    fail(reply, "9104", "验签失败");
                    return;
                }
                ok(reply).put("orderId", "R" + (++orders));
                return;
            }
            if (req.get("transactionId") == null || req.get("totalPrice") == null) {
                fail(reply, "9001", "支付参数不完整");
                return;
            }
            ok(reply).put("orderId", "P" + (++orders));
            if (PASSID.equals(req.get("passid"))) {
                reply.put("passid", encrypt(PASSID));
                reply.put("isPasswdExsit", String.valueOf(payPasswordMd5 != null));
                reply.put("isPasswdRequired", String.valueOf("1".equals(freePwdType)));
                reply.put("phoneNo", PHONE);
                reply.put("canUseCount", "3000");
                reply.put("toUseCount", req.get("totalPrice"));
                reply.put("totalCount", "3000");
            }
            return;
        }
        if (!verify(req) || !PASSID.equals(decrypt(req.get("IDValue") != null ? req.get("IDValue") : req.get("iDValue")))) {
            fail(reply, "9104", "验签失败");
            return;
        }
        String password = req.get("password");
        switch (path) {
        case "/query/queryNewPayInfo.do":
            ok(reply).put("type", freePwdType);
            break;
        case "/query/queryMiguMoney.do":
            ok(reply).put("totalCount", "3000");
            reply.put("chargedCount", "2000");
            reply.put("donateCount", "1000");
            break;
        case "/query/queryPayUserInfo.do":
            ok(reply).put("isPasswdExsit", String.valueOf(payPasswordMd5 != null));
            reply.put("isFirstSetPwd", String.valueOf(payPasswordMd5 == null));
            break;
        case "/pay/checkPayPassword.do":
            if (password == null || !password.equals(payPasswordMd5)) {
                fail(reply, "9102", "支付密码错误");
            } else {
                ok(reply);
            }
            break;
        case "/pay/setFreePwdPay.do":
            if (password == null || !password.equals(payPasswordMd5)) {
                fail(reply, "9102", "支付密码错误");
            } else {
                freePwdType = req.get("type");
                ok(reply);
            }
            break;
        case "/pay/setPayPassword.do":
        case "/pay/modifyPayPassword.do":
            payPasswordMd5 = password;
            ok(reply);
            break;
        case "/pay/sendResetCode.do":
            resetCode = String.valueOf(100000 + random.nextInt(900000));
            ok(reply);
            break;
        case "/pay/checkResetCode.do":
            if (resetCode != null && resetCode.equals(req.get("validcode"))) {
                resetCode = null;
                ok(reply);
            } else {
                fail(reply, "9103", "验证码错误");
            }
            break;
        case "/recharge/pay.do":
            ok(reply).put("cashierPath", "/recharge/cashier.html?orderId=" + req.get("orderId"));
            break;
        default:
            fail(reply, "9000", "未知请求");
        }
    }

    private static Map<String, String> ok(Map<String, String> reply) {
        reply.put("code", "200");
        reply.put("message", "成功");
        return reply;
    }

    private static void fail(Map<String, String> reply, String code, String message) {
        reply.put("code", code);
        reply.put("message", message);
    }

    private static Map<String, String> parse(String xml) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        Matcher m = FIELD.matcher(xml);
        while (m.find()) {
            map.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return map;
    }

    private static boolean verify(Map<String, String> req) {
        String sign = req.get("sign") != null ? req.get("sign") : req.get("Sign");
        return sign != null && sign.equalsIgnoreCase(sign(req));
    }

    private static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty() || "sign".equalsIgnoreCase(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return md5(sb.append("key=").append(SIGN_KEY).toString()).toUpperCase();
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec aesKey() throws Exception {
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(AES_KEY.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    private static String encrypt(String s) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, aesKey());
        return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, aesKey());
            return new String(c.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
