/*
 * Serializable holder for a pay request's values, whose field names BeanConvert and XmlConvert
 * turn into request keys or XML tags as they stand. All values are Strings and none is validated
 * here.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 支付请求（字段名即请求XML的标签）
 */
public class PayRequestParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String idEXT;
    private String producatInfo;
    private String returnUrl;
    /**
     * Kept as text, so no price format or range is enforced by this class; whatever string is set
     * is sent as it is.
     */
    private String totalPrice;
    private String transactionId;

    public String getIdEXT() {
        return idEXT;
    }

    public void setIdEXT(String idEXT) {
        this.idEXT = idEXT;
    }

    public String getProducatInfo() {
        return producatInfo;
    }

    public void setProducatInfo(String producatInfo) {
        this.producatInfo = producatInfo;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
