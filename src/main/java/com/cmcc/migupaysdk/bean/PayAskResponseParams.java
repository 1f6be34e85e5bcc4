/*
 * Serializable holder for a pay request's reply, with every value kept as a String.
 * BeanConvert.toJavaBean fills it by matching field names against the keys of a map such as the
 * one SignUtil.parseXml builds from element names, so each field name must be spelled exactly like
 * its element. Nothing here checks or converts values.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 支付请求的应答（字段名即应答XML的标签）
 */
public class PayAskResponseParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String passid;
    /**
     * The name must stay identical to the element name, as with isPasswdExsit, which
     * MiguUserInfoUtil also reads as a map key.
     */
    private String isPasswdExsit;
    private String isPasswdRequired;
    private String phoneNo;
    private String email;
    /**
     * The counts stay as text; any caller that needs numbers must parse them and handle a missing
     * or non-numeric value.
     */
    private String canUseCount;
    private String toUseCount;
    private String totalCount;
    private String orderId;

    public String getPassid() {
        return passid;
    }

    public void setPassid(String passid) {
        this.passid = passid;
    }

    public String getIsPasswdExsit() {
        return isPasswdExsit;
    }

    public void setIsPasswdExsit(String isPasswdExsit) {
        this.isPasswdExsit = isPasswdExsit;
    }

    public String getIsPasswdRequired() {
        return isPasswdRequired;
    }

    public void setIsPasswdRequired(String isPasswdRequired) {
        this.isPasswdRequired = isPasswdRequired;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCanUseCount() {
        return canUseCount;
    }

    public void setCanUseCount(String canUseCount) {
        this.canUseCount = canUseCount;
    }

    public String getToUseCount() {
        return toUseCount;
    }

    public void setToUseCount(String toUseCount) {
        this.toUseCount = toUseCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
