/*
 * Holds a DownloadData, the URL that getRequestURL returns and optional headers, read from a
 * bundle under "downloadData", "url" and "hesders"; everything else comes from downloadContent.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;

import java.util.HashMap;

public class PauseDownloadContent extends downloadContent {

	private static final long serialVersionUID = 1L;

	private String mUrl;
	@Override
	public String getRequestURL() {
		return mUrl;
	}

	@Override
	public void setRequestParams(Bundle params) {
		// A null bundle leaves every field null, so getRequestURL then returns null.
		if(params != null){
			mDownloadData = (DownloadData)params.getSerializable("downloadData");
			HashMap<String,String> headers = (HashMap<String,String>)params.getSerializable("hesders");
			this.mUrl = params.getString("url");
			if(headers != null){
				setmHeaders(headers);
			}
		}

		
	}
	@Override
	public void setmHeaders(HashMap headers) {
		super.setmHeaders(headers);
	}

}
