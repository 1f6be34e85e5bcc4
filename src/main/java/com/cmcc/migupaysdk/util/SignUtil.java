/*
 * Parses flat XML replies into a name-to-text map and builds or checks MD5 signatures over such
 * maps. getSignverify sorts keys, skips empty values and the sign entry, appends the key and
 * upper-cases the hash; verify recomputes it and compares without case. PayHostRequest uses both
 * directions on the same maps.
 */
package com.cmcc.migupaysdk.util;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 报文解析与签名：签名为按键名排序的 "键=值&amp;…&amp;key=密钥" 的MD5（大写十六进制），空值与签名本身不参与
 */
public class SignUtil {

    /** The text of every element that holds text, by element name. */
    public static Map<String, String> parseXml(String xml) throws XmlPullParserException, IOException {
        Map<String, String> map = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Holds the name of the most recent open element, so text is credited only to the
        // innermost element it sits in.
        String name = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null && parser.getText().trim().length() > 0) {
                map.put(name, parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG) {
                // Cleared on every close tag, so text after a nested element closes is ignored.
                name = null;
            }
        }
        return map;
    }

    public static String getSignverify(Map<String, String> map, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts by case-sensitive key, upper case first: IDValue=x, digestAlg=MD5,
        // nonce=ab gives IDValue=x&digestAlg=MD5&nonce=ab&key=K.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
            if (e.getValue() == null || e.getValue().length() == 0 || "sign".equalsIgnoreCase(e.getKey())) {
                continue;
            }
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(key);
        // md5 returns lower case, so the signature is upper-case hex of 32 characters.
        return md5(sb.toString()).toUpperCase();
    }

    public static boolean verify(Map<String, String> map, String key) {
        // Accepts either sign or Sign as the element name; with neither present verification
        // fails.
        String sign = map.get("sign") != null ? map.get("sign") : map.get("Sign");
        return sign != null && sign.equalsIgnoreCase(getSignverify(map, key));
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x gives two lower-case digits per byte, negative bytes included, for 32
                // characters in all.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
