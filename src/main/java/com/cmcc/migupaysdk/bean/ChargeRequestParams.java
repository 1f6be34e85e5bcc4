/*
 * Plain serializable holder of seven String values for a Migu-coin top-up order request, with no
 * logic of its own. When handed to BeanConvert.toMap or XmlConvert.BeanToXml, each non-null field
 * becomes an entry or element named exactly after the field, so renaming a field changes the key
 * or tag those helpers emit.
 */
package com.cmcc.migupaysdk.bean;

import java.io.Serializable;

/**
 * 咪咕币充值下单请求
 */
public class ChargeRequestParams implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable only while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only non-static String fields like these are picked up by BeanConvert; a field of any other
     * type would be skipped without notice.
     */
    private String type;
    private String phoneNo;
    private String email;
    private String passid;
    private String digestAlg;
    private String companyID;
    private String transactionId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getPassid() {
        return passid;
    }

    public void setPassid(String passid) {
        this.passid = passid;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
