/*
 * Base for every request a presenter sends: Serializable so it can travel to the service,
 * Cloneable so AbsPresenter can send a shallow copy. Subclasses supply the URL, request type, XML
 * parameters and how to read a parameter bundle, and getReqHeader rebuilds the header map on each
 * call.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.request.RequestType;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.util.ErrorMessages;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class NativeRequest implements Serializable,Cloneable {
	

	private static final long serialVersionUID = 1L;
	
	/**
	 * One map per instance, also shared by its shallow clones, and refilled from scratch by each
	 * getReqHeader call.
	 */
	private final Map mHeaders = new HashMap();

	static final String REQUEST_COMMON_HEADER = "<Request>";

	static final String REQUEST_COMMON_TAIL = "</Request>";

	private int mReq_Id;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	protected void addCustomHeaders(Map customHeaders){
		
	}

	public String getCustomSuffix(){return null;};

	/**
	 * @return 该请求的Http.HEADER
	 */
	public final Map getReqHeader() {
		mHeaders.clear();
		// Custom headers go in first, so the fixed Action, magazineVersion and tokenId values
		// overwrite any custom header with the same key.
		addCustomHeaders(mHeaders);
		mHeaders.put("Action", this.getClass().getSimpleName());
		mHeaders.put("magazineVersion",
				ChannelConfig.magazineVersion);
		LoginManager loginMgr = LoginManager.getInstance(ChannelConfig.getContext());
		// Adds the login's msisdn only when it is known and no custom header already set one.
		if (!(null == loginMgr.getMsisdn() || null != mHeaders
				.get("x-obletec-msisdn"))) {
			mHeaders.put("x-obletec-msisdn", LoginManager.getInstance(
					ChannelConfig.getContext()).getMsisdn());
		}
		// authenticate4 requests go without tokenId.
		if(!(this instanceof authenticate4))
		{
		    mHeaders.put("tokenId", ErrorMessages.getToken());
		}
		return mHeaders;
	}

	/**
	 * 该请求的Post Entity，默认返回null
	 * 
	 * @return
	 */
	public String getPostEntity() {
		return null;
	}

	/**
	 * 该请求的参数
	 * 
	 * @return
	 */
	public abstract String getXMLParam();

	public abstract void setRequestParams(Bundle params);

	/**
	 * 该请求的请求方式
	 * 
	 * @return
	 */
	public abstract RequestType getRequestType();

	public abstract DownloadAction getRequestMsgType();

	/**
	 * 该请求的URL地址
	 * 
	 * @return
	 */
	public abstract String getRequestURL();

    public int getmReq_Id() {
        return mReq_Id;
    }

    public void setmReq_Id(int mReq_Id) {
        this.mReq_Id = mReq_Id;
    }

}
