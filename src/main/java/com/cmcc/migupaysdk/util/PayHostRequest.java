/*
 * Builds the signed XML body in a fixed order: header entries first (digest algorithm,
 * 20-character nonce, encrypted passid), then the caller's fields, then a signature over all of
 * them. Posts it to the stored host plus path with OkHttpUtil using what 1. The Handler on the
 * main looper then checks transport codes, verifies signature and echoed nonce, and only then
 * checks the reply code. Failures found before the request is sent reach Reply synchronously on
 * the calling thread; all others arrive on the main thread.
 */
package com.cmcc.migupaysdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A signed query to the pay host about the user's Migu coin account ({@code IDValue} = AES passid),
 * answered on the main thread with the verified reply, or with a failure code and message.
 */
public class PayHostRequest {

    public interface Reply {
        void success(Map<String, String> reply);

        void fail(String code, String message);
    }

    public static void post(Context context, String path, String passId, Map<String, String> fields, final Reply reply) {
        // Insertion order becomes the element order of the XML body.
        Map<String, String> request = new LinkedHashMap<String, String>();
        try {
            request.put("digestAlg", "MD5");
            request.put("nonce", UIDUtil.generateString(20));
            // A null passId or an encryption error lands in the catch and is reported as 9000
            // without any request being sent.
            request.put("IDValue", AESUtil.encrypt(passId.getBytes("UTF-8"), "YOUR_AES_KEY"));
        } catch (Exception e) {
            reply.fail("9000", "系统内部错误");
            return;
        }
        // Added after the header entries, so a caller field with the same name replaces the header
        // value before signing.
        request.putAll(fields);
        // Signs every entry except sign itself, sorted by key, so the server can recompute it from
        // the elements.
        String sign = SignUtil.getSignverify(request, "YOUR_SIGN_KEY");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>");
        for (Map.Entry<String, String> e : request.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        xml.append("<sign>").append(sign).append("</sign></request>");
        // Kept so the reply can be matched to this request: a reply echoing another nonce fails
        // verification.
        final String nonce = request.get("nonce");
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 9999 from OkHttpUtil, meaning network failure or a status other than 200 and
                // 500, becomes 7002.
                if (msg.what == 9999) {
                    reply.fail("7002", "网络连接出错");
                    return;
                }
                // HTTP 500 from the server becomes 9000.
                if (msg.what == 9998) {
                    reply.fail("9000", "系统内部错误");
                    return;
                }
                try {
                    Map<String, String> answer = SignUtil.parseXml((String) msg.obj);
                    // The signature is checked before the code, so an unsigned error reply is
                    // reported as 9104 rather than with its own code.
                    if (!SignUtil.verify(answer, "YOUR_SIGN_KEY") || !nonce.equals(answer.get("nonce"))) {
                        reply.fail("9104", "验证支付信息失败");
                    } else if (!"200".equals(answer.get("code"))) {
                        reply.fail(answer.get("code"), answer.get("message"));
                    } else {
                        reply.success(answer);
                    }
                } catch (Exception e) {
                    // Unparseable XML, or a null body, also ends as 9104.
                    reply.fail("9104", "验证支付信息失败");
                }
            }
        };
        try {
            OkHttpUtil.stringEnqueueWithHandler(OkHttpUtil.METHOD_POST, "xml=" + xml + "&nav=sdk",
                    GlobalParamsUtil.getUrlHost(context) + path, path, 1, handler);
        } catch (Exception e) {
            // Reached synchronously when the URL does not parse.
            reply.fail("7002", "网络连接出错");
        }
    }
}
