package com.zendarel.sdk.api;

/**
 * Stand-in for the order description of the Migu billing SDK (used by the "MiguSDK" feature).
 */
public class PayInfo {
    private String ctype, channelId, cpId, contentId, itemId, productName, itemPrice, transId, IDType, chargeID,
            itemMethod, itemExt, cookie;

    public void setCtype(String v) { ctype = v; }
    public void setChannelId(String v) { channelId = v; }
    public void setCpId(String v) { cpId = v; }
    public void setContentId(String v) { contentId = v; }
    public void setItemId(String v) { itemId = v; }
    public void setProductName(String v) { productName = v; }
    public void setItemPrice(String v) { itemPrice = v; }
    public void setTransId(String v) { transId = v; }
    public void setIDType(String v) { IDType = v; }
    public void setChargeID(String v) { chargeID = v; }
    public void setItemMethod(String v) { itemMethod = v; }
    public void setItemExt(String v) { itemExt = v; }
    public void setCookie(String v) { cookie = v; }

    String getItemId() {
        return itemId;
    }
}
