/*
 * Turns a bean into the request XML, one element per non-null String field via BeanConvert.toMap,
 * with an optional trailing sign element. Element text is escaped; element names come from field
 * names unchanged.
 */
package com.cmcc.migupaysdk.util;

import java.util.Map;

/**
 * 对象转成请求XML：&lt;request&gt;&lt;字段名&gt;值&lt;/字段名&gt;…&lt;sign&gt;签名&lt;/sign&gt;&lt;/request&gt;
 */
public class XmlConvert {

    public static String BeanToXml(Object bean) {
        // Produces no sign element at all.
        return BeanToXml(bean, null);
    }

    public static String BeanToXml(Object bean, String sign) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><request>");
        for (Map.Entry<String, String> e : BeanConvert.toMap(bean).entrySet()) {
            tag(xml, e.getKey(), e.getValue());
        }
        // A null sign omits the element; an empty one writes an empty sign element.
        if (sign != null) {
            tag(xml, "sign", sign);
        }
        return xml.append("</request>").toString();
    }

    private static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String s) {
        // The ampersand is replaced first so the entities added next are not escaped again: a<b&c
        // becomes a&lt;b&amp;c.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
