/*
 * Keeps five on/off switches (network, handover, traffic, gps and resource) stored as ints but
 * exposed only as booleans.
 */
package com.chinamobile.ots.eventlogger.domain;

public class MonitorPara {

	private int network;
	private int handover;
	private int traffic;
	private int gps;
	private int resource;

	/**
	 * Each getter is true only when the stored int is exactly 1. A new instance starts with all
	 * fields at 0, so every switch reads false until it is set.
	 */
	public boolean getNetwork() {
		return network == 1 ? true : false;
	}

	public void setNetwork(boolean paramNetwork) {
		this.network = paramNetwork == true ? 1 : 0;
	}

	public boolean getHandover() {
		return handover == 1 ? true : false;
	}

	public void setHandover(boolean paramHandover) {
		this.handover = paramHandover == true ? 1 : 0;
	}

	public boolean getTraffic() {
		return this.traffic == 1 ? true : false;
	}

	public void setTraffic(boolean paramTraffic) {
		this.traffic = paramTraffic == true ? 1 : 0;
	}

	public boolean getGps() {
		return this.gps == 1 ? true : false;
	}

	public void setGps(boolean paramGps) {
		this.gps = paramGps == true ? 1 : 0;
	}

	public boolean getResource() {
		return this.resource == 1 ? true : false;
	}

	public void setResource(boolean paramResource) {
		this.resource = paramResource == true ? 1 : 0;
	}

}
