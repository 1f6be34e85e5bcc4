/*
 * Holds the DownloadData, URL, headers, a file suffix and an unpack path read from a bundle; the
 * suffix also names the request's cache file.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;

import java.util.HashMap;

public class PlugInDownloadContent extends downloadContent {

	private static final long serialVersionUID = 1L;

	private String mUrl;
	
	private String mFileSuffix;

	private String mUnzipPath;
	@Override
	public String getRequestURL() {
		return mUrl;
	}
	@Override
	public void setRequestParams(Bundle params) {
		// A null bundle leaves all fields null.
		if(params != null){
			mDownloadData = (DownloadData)params.getSerializable("downloadData");
			HashMap<String,String> headers = (HashMap<String,String>)params.getSerializable("hesders");
			this.mUrl = params.getString("url");
			// Returned by getCustomSuffix, which AbsPresenter.getCacheFilePath appends as
			// "_suffix", e.g. "zip" gives PlugInDownloadContent_zip.xml; null keeps the plain
			// name.
			this.mFileSuffix=params.getString("file_suffix");
			this.mUnzipPath = params.getString("UNZIP_PATH");
			if(headers != null){
				setmHeaders(headers);
			}
		}
	}
	@Override
	public void setmHeaders(HashMap headers) {
		super.setmHeaders(headers);
	}
	@Override
	public String getCustomSuffix()
	{
	    return mFileSuffix;
	}

	/** Where a downloaded plugin zip is to be unpacked; null when it is not one. */
	public String getUnzipPath() {
		return mUnzipPath;
	}
}
