/*
 * Holds process-wide license settings. These are fixed file names and capacity code strings plus
 * three file paths: the public key, the license file and the capacities file. The paths are empty
 * until their setters run, and LicenseDownloader reads the license path from here.
 */
package com.chinamobile.ots.saga.license;

public class LicenseMetaData {
	public static final String OTS_CTP_PUBRING_FILE = "ctp_pubring.asc";
	public static final String OTS_CTP_LIC_FILE = "lic_ctp.out";
	public static final String OTS_LICENSE_CAPACITIES_FILE = "license_capacities.xml";
	/**
	 * Nine two-character codes concatenated into one 18-character string.
	 */
	public static final String PUBLIC_CAPACITIES = "01" + "02" + "03" + "10" + "05" + "10" + "10" + "08" + "09";
	/**
	 * Nine slots matching the nine codes above, with only the last two filled.
	 */
	public static final String[] DEFAULT_CAPACITIES = new String[]{"","","","","","","","08","09"};
	
	private static LicenseMetaData instance = null;
	private String publicKeyForLicenseFilePath = "";
	private String licenseFilePath = "";
	private String functionCapacitiesFilePath = "";
	
	/**
	 * Creates the instance on first use, taking the class lock only while it is still null.
	 */
	public static LicenseMetaData getInstance(){
		if(instance == null){
			synchronized (LicenseMetaData.class) {
				if(instance == null){
					instance = new LicenseMetaData();
				}
			}
		}
		return instance;
	}
	
	private LicenseMetaData(){
		
	}

	public String getPublic_key_for_license_file_path() {
		return publicKeyForLicenseFilePath;
	}

	public void setPublic_key_for_license_file_path(
			String publicKeyForLicenseFilePath) {
		this.publicKeyForLicenseFilePath = publicKeyForLicenseFilePath;
	}

	public String getLicense_file_path() {
		return licenseFilePath;
	}

	public void setLicense_file_path(String licenseFilePath) {
		this.licenseFilePath = licenseFilePath;
	}

	public String getFunction_capacities_file_path() {
		return functionCapacitiesFilePath;
	}

	public void setFunction_capacities_file_path(
			String functionCapacitiesFilePath) {
		this.functionCapacitiesFilePath = functionCapacitiesFilePath;
	}

	
}
