/*
 * Serializable holder for the same four values PayHostRequest builds by hand for a pay-user query:
 * digest algorithm, nonce, encrypted account id and signature.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 查询用户支付方式（是否免密支付）的请求
 */
public class QueryPayUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String digestAlg;
    private String nonce;
    /**
     * BeanConvert and XmlConvert would emit this under the key iDValue, taken from the field name
     * and not from the getIDValue accessor.
     */
    private String iDValue;
    private String sign;

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getIDValue() {
        return iDValue;
    }

    public void setIDValue(String iDValue) {
        this.iDValue = iDValue;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
