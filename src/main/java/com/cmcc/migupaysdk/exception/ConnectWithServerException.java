/*
 * Checked exception that carries only a message, with no extra fields.
 */
package com.cmcc.migupaysdk.exception;

/**
 * 与支付服务通信失败（返回码）
 */
public class ConnectWithServerException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectWithServerException(String message) {
        super(message);
    }
}
