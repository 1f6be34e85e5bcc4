/*
 * Tracks the device position through the provider chosen at construction and keeps the newest fix
 * as a LocationData plus two display strings: a degree-minute-second coordinate and a speed.
 * startLocate starts a LocationLooperTask thread, which registers locationListener on that
 * thread's own Looper, and then fills the state from the provider's last known location;
 * stopLocate removes the listener. Every fix, whether it comes from the listener or from the last
 * known location, goes through updateLocationData, which replaces locationData and rebuilds both
 * strings. When GPS is off at construction, provider stays null, so no updates are requested and
 * the last known location comes back empty.
 */
package com.chinamobile.ots.util.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.chinamobile.ots.util.common.DecimalFormatUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

public class AndroidLocationUtil {
	/**
	 * Package-private so LocationLooperTask can request updates from its own thread.
	 */
	LocationManager locationManager = null;
	/**
	 * Null when GPS was off at construction or when getBestProvider finds no enabled provider
	 * matching the criteria.
	 */
	String provider;
	private Criteria criteria = null;
	private LocationData locationData = null;
	private Location lastLocation;
	private Context context;
	/**
	 * Read through the getters; "--" means there is no usable fix.
	 */
	private String gpsCoordinate = "--";
	private String gpsSpeedInfo = "--";

	public AndroidLocationUtil(Context mContext) {
		context = mContext;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (isGPSOpen()) {
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(true);
			criteria.setBearingRequired(true);
			criteria.setSpeedRequired(true);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// With enabledOnly set to true, only providers that are currently enabled are
			// considered, so the result need not be GPS itself.
			provider = locationManager.getBestProvider(criteria, true);
		} else {
			// Passing null sets both strings to "--" and leaves locationData null.
			updateLocationData(null);
		}
	}

	public LocationData getLocationData() {
		// Lazily creates an empty fix with latitude and longitude at -1, which is kept until a
		// real fix replaces it.
		if (locationData == null) {
			locationData = new LocationData();
		}
		return locationData;
	}

	public boolean isGPSOpen() {
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
		// Checks the GPS provider specifically, whichever provider was chosen.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public String getGpsCoordinate() {
		return gpsCoordinate;
	}

	public String getGPSSpeedInfo() {
		return gpsSpeedInfo;
	}

	public void startLocate() {
		if (isGPSOpen()) {
			registerGpsListener();
			// The listener is registered on another thread, so this last known fix fills the
			// display until the first callback arrives.
			updateLocationData(getLastKnownLocationData());
		}
	}

	public void stopLocate() {
		if (isGPSOpen()) {
			removeGpsListener();
		}
	}

	private void registerGpsListener() {
		// requestLocationUpdates needs a Looper on the calling thread, so each call starts a
		// thread that prepares one.
		new Thread(new LocationLooperTask(this)).start();
	}

	private void removeGpsListener() {
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Kept in one final field so the instance the looper task registers is the same one
	 * removeUpdates later removes.
	 */
	final LocationListener locationListener = new LocationListener() {

		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			System.out.println("onStatusChanged");
		}

		// Provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {
			System.out.println("onProviderEnabled:" + provider);
		}

		// Provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {
			System.out.println("onProviderDisabled:" + provider);
		}

		// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
		@Override
		public void onLocationChanged(Location location) {
			System.out.println("onLocationChanged:-" + location.getProvider()
					+ "-" + locationManager.isProviderEnabled(provider));
			LocationData data = new LocationData();
			if (location != null) {
				// Any fix, from any provider, is dropped while the GPS provider is disabled.
				if (!locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					return;
				}
				if (location.hasAccuracy()) {
					data.radius = location.getAccuracy();
				}
				if (location.hasSpeed()) {
					// Converts m/s to km/h; for example, 10 m/s becomes 36 km/h.
					data.speed = location.getSpeed() * 3.6f;
				}
				// 获取卫星数
				Bundle bundle = location.getExtras();
				if (null != bundle) {
					// getInt returns 0 when the "satellites" extra is absent.
					data.satelliteNumber = bundle.getInt("satellites");
				}
				data.addrStr = "";
				data.direction = location.getBearing();
				data.latitude = location.getLatitude();
				data.longitude = location.getLongitude();
				data.operators = -1;
				data.altitude = location.getAltitude();
				Date d = new Date();
				// The fix time is epoch milliseconds; the formatter converts it to local time.
				d.setTime(location.getTime());
				String tmpStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", d).toString();
				data.time = tmpStr;
				data.provider = location.getProvider();
				updateLocationData(data);
			}
		}
	};

	final LocationData getLastKnownLocationData() {
		LocationData data = new LocationData();
		// With no provider, the returned data keeps the -1 latitude and longitude, which
		// updateLocationData renders as "--".
		lastLocation = provider == null ? null : locationManager.getLastKnownLocation(provider);
		if (lastLocation != null) {
			data.addrStr = "";
			data.direction = lastLocation.getBearing();
			data.latitude = lastLocation.getLatitude();
			data.longitude = lastLocation.getLongitude();
			data.operators = -1;
			data.altitude = lastLocation.getAltitude();
			data.speed = lastLocation.getSpeed();
			Date tmpDate = new Date();
			tmpDate.setTime(lastLocation.getTime());
			String tmpStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", tmpDate).toString();
			data.time = tmpStr;
			data.provider = lastLocation.getProvider();

		}
		return data;
	}

	private void updateLocationData(LocationData data) {
		if (null != data) {
			locationData = data;
			// Both values must still be the -1 defaults from LocationData for the fix to count as
			// empty.
			if (data.latitude == -1 && data.longitude == -1) {
				gpsCoordinate = "--";
			} else {
				// latitude and longitude are already in degrees
				gpsCoordinate = convertLatitudeToSexagesimal(data.latitude)
						+ " "
						+ convertLongitudeToSexagesimal(data.longitude);
			}
			// An empty LocationData passes its -1 speed default through here as well.
			gpsSpeedInfo = DecimalFormatUtil.format3(data.speed);
		} else {
			gpsCoordinate = "--";
			gpsSpeedInfo = "--";
		}
	}

	/**
	 * Example: 39.9042 gives 39 degrees, then 0.9042*60 = 54.252 gives 54 minutes, then 0.252*60 =
	 * 15.12 gives seconds "15.1", so the result is "39°54′15.1″N". A negative input keeps the
	 * minus sign and also ends in S.
	 */
	private String convertLatitudeToSexagesimal(double latitude) {
		int new_Latitude_D = (int) Math.floor(Math.abs(latitude));
		double new_Latitude_M = getFraction(Math.abs(latitude)) * 60;
		int new_Latitude_MD = (int) Math.floor(new_Latitude_M);
		double new_Latitude_S = getFraction(new_Latitude_M) * 60;
		DecimalFormat df = new DecimalFormat("##0.0");
		if (latitude < 0) {
			return "-" + new_Latitude_D + "°" + new_Latitude_MD + "′"
					+ df.format(new_Latitude_S) + "″S";
		} else {
			return new_Latitude_D + "°" + new_Latitude_MD + "′"
					+ df.format(new_Latitude_S) + "″N";
		}

	}

	/**
	 * Same arithmetic as the latitude conversion, ending in E, or in W for negative input.
	 */
	private String convertLongitudeToSexagesimal(double longitude) {
		int new_Latitude_D = (int) Math.floor(Math.abs(longitude));
		double new_Latitude_M = getFraction(Math.abs(longitude)) * 60;
		int new_Latitude_MD = (int) Math.floor(new_Latitude_M);
		double new_Latitude_S = getFraction(new_Latitude_M) * 60;
		DecimalFormat df = new DecimalFormat("##0.0");
		if (longitude < 0) {
			return "-" + new_Latitude_D + "°" + new_Latitude_MD + "′"
					+ df.format(new_Latitude_S) + "″W";
		} else {
			return new_Latitude_D + "°" + new_Latitude_MD + "′"
					+ df.format(new_Latitude_S) + "″E";
		}
	}

	/**
	 * Subtracts the integer part using BigDecimal built from the decimal string, e.g. 116.25 gives
	 * 0.25; the result keeps double precision.
	 */
	private double getFraction(double d) {
		String str = Double.toString(d);
		BigDecimal x = new BigDecimal(str);
		// The int cast truncates toward zero, so callers pass absolute values to keep the fraction
		// non-negative.
		String str1 = Integer.toString((int) d);
		BigDecimal y = new BigDecimal(str1);
		return x.subtract(y).doubleValue();
	}

}
