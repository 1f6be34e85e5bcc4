/*
 * Checked exception that carries only a message, nothing more.
 */
package com.cmcc.migupaysdk.exception;

/**
 * 应答的返回码不是200或验签失败（应答原文）
 */
public class SignException extends Exception {
    private static final long serialVersionUID = 1L;

    public SignException(String message) {
        super(message);
    }
}
