/*
 * Holds a DownloadData, a URL and optional headers read from the bundle under "downloadData",
 * "url" and "hesders"; getRequestURL returns that URL and the rest comes from downloadContent.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;

import java.util.HashMap;

public class DeleteDownloadContent extends downloadContent{
	
	private String mUrl;
	@Override
	public String getRequestURL() {
		return mUrl;
	}

	@Override
	public void setRequestParams(Bundle params) {
		// Needs a non-null bundle.
		mDownloadData = (DownloadData)params.getSerializable("downloadData");
		HashMap<String,String> headers = (HashMap<String,String>)params.getSerializable("hesders");
		this.mUrl = params.getString("url");
		if(headers != null){
			setmHeaders(headers);
		}
	}
	@Override
	public void setmHeaders(HashMap headers) {
		super.setmHeaders(headers);
	}

}
