/*
 * Checked exception carrying only a message; OkHttpUtil throws it.
 */
package com.cmcc.migupaysdk.exception;

/**
 * 网络请求无法发出
 */
public class OkhttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public OkhttpException(String message) {
        super(message);
    }
}
