/*
 * Holds one position fix in public mutable fields, filled by AndroidLocationUtil. A value of -1 in
 * latitude, longitude or speed means it has not been set, and toString lists every field for
 * logging.
 */
package com.chinamobile.ots.util.gps;

public class LocationData {
	public double altitude;
	public double latitude = -1;
	public double longitude = -1;
	public float radius;
	public String addrStr;
	/**
	 * When filled by the location listener, this is in km/h.
	 */
	public float speed = -1f;
	public int satelliteNumber;
	public float direction;
	/**
	 * AndroidLocationUtil always sets this to -1.
	 */
	public int operators;
	public String time;
	public String provider;

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("time:").append(time).append(", latitude:")
				.append(latitude).append(", longitude:").append(longitude)
				.append(", addrStr:").append(addrStr).append(", radius:")
				.append(radius).append(", speed:").append(speed)
				.append(", satelliteNumber:").append(satelliteNumber)
				.append(", direction:").append(direction)
				.append(", operators:").append(operators)
				.append(", altitude").append(altitude).append(", provider")
				.append(provider);
		return stringBuffer.toString();
	}

}
