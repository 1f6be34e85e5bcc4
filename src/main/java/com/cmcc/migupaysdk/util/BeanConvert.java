/*
 * Copies values between beans and String maps by reflection, using field names as keys and
 * ignoring static and non-String fields. toJavaBean writes map values into matching fields; toMap
 * reads non-null fields into an ordered map that XmlConvert turns into XML elements.
 */
package com.cmcc.migupaysdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求/应答对象与键值表互转：键为字段名
 */
public class BeanConvert {

    /** Fills each String field of the bean whose name is a key of the map. */
    public static void toJavaBean(Object bean, Map<String, String> map) {
        // getDeclaredFields sees only fields declared on the bean's own class, so inherited fields
        // are never filled.
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType() != String.class
                    || !map.containsKey(field.getName())) {
                continue;
            }
            try {
                field.setAccessible(true);
                // A key present with a null value still overwrites the field with null; only
                // absent keys leave a field untouched.
                field.set(bean, map.get(field.getName()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The bean's non-null String fields, in declaration order. */
    public static Map<String, String> toMap(Object bean) {
        // LinkedHashMap keeps the order in which getDeclaredFields returned the fields, and that
        // order becomes the element order in XmlConvert.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(bean);
                // Null fields are left out entirely rather than emitted as empty values.
                if (value != null) {
                    map.put(field.getName(), (String) value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
