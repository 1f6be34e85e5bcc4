/*
 * Builds a reverse-geocoding request for a coordinate and sends it asynchronously through the
 * shared HTTP client. GeocoderResponseHandler relays the JSON text or an error string to the given
 * InverseGeocoderListener.
 */
package com.chinamobile.ots.util.gps;

import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

public class BDWebServiceUtil {

	/* 百度坐标系 */
	public static final String BD09LL = "bd09ll";
	/* 国测局坐标系 */
	public static final String GCJ02LL = "gcj02ll";
	/* WGS84坐标系：即GPS设备获取的原始坐标系 */
	public static final String WGS84LL = "wgs84ll";

	/**
	 * Called back from GeocoderResponseHandler; a null listener is allowed, and its results are
	 * then dropped.
	 */
	public interface InverseGeocoderListener {

		public void onFailure(String errorInfo);

		public void onSuccess(String resultJsonStr);
	}

	public static void obtainAddressInfoByCoordinate(String latitude,
			String longitude, String coordType,
			InverseGeocoderListener listener) {

		// Longitude goes before latitude in the location parameter, and coordType is passed
		// through as given, for example WGS84LL for raw device fixes.
		String baiduWebUrl = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK"
				+ "&output=json&location="
				+ longitude
				+ ","
				+ latitude
				+ "&coordtype=" + coordType;
		OTSHttpClientManager.getAsyncHttpClient().get(baiduWebUrl,
				new GeocoderResponseHandler(listener));

	}

}
