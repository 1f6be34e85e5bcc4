/*
 * Holds the settings for one packet-capture run: report paths set directly as public fields, plus
 * manual-mode values. PcapExecuteThread copies the manual-mode values into its setup bundle only
 * when manual is true.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

public class PcapConfiguration
{
    private String packageSize;
    private String stopType;
    private String taskTime;

    public String reportDetailFilePath;

    public String reportZipDirPath;

    public String reportAbstractFilePath;
    /**
     * Defaults to false. While false, buildSetupBundle leaves out stopType, taskTime, packageSize
     * and timeOut entirely.
     */
    private boolean manual= false;
	private String timeOut;

    public String getStopType()
    {
        return stopType;
    }

    public void setStopType(String stopType)
    {
        this.stopType = stopType;
    }

    public String getTaskTime()
    {
        return taskTime;
    }

    public void setTaskTime(String taskTime)
    {
        this.taskTime = taskTime;
    }

    public String getPackageSize()
    {
        return packageSize;
    }

    public void setPackageSize(String packageSize)
    {
        this.packageSize = packageSize;
    }

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
    
    
}
