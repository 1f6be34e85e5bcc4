package com.chinamobile.ots.engine.auto.conf;

import android.content.Context;

/**
 * @ClassName CaseExecutorConf
 * @Description 用例执行器相关配置<br/>
 */
public class CaseExecutorConf {
    /**
     * One shared instance per process, so a flag set through any reference is seen by every later
     * reader.
     */
    private static CaseExecutorConf instance = null;

    /**
     * 是否需要自动上传报告[默认:上传]
     */
    private boolean isUploadReportAuto = true;

    /**
     * 是否需要在非Wifi环境下上传<br/>
     */
    private boolean isUploadAnyNetwork = true;

    /**
     * 是否需要抓包？[默认:不抓]
     */
    private boolean isCapturePacketWhenTesting = false;

    /**
     * 是否需要测试过程中监控终端性能信息？[默认:监控]
     */
    private boolean isMonitorWhenTesting = true;

    /**
     * 是否需要测试过程中采集终端信息？[默认:采集]
     */
    private boolean isDeviceInfoWhenTesting = true;

    /**
     * 是否需要测试过程中记录事件日志？[默认:记录]
     */
    private boolean isEventloggerWhenTesting = true;

    /**
     * 测试完成后是否退出进程？[默认:不退出]
     */
    private boolean closeWhenFinish = false;

    /**
     * 测试每两条用例之间执行的停留时间<br/>
     */
    private int uiStayTime = 10;

    /**
     * 是否需要记录测试结果到本地？[默认: 是]
     */
    private boolean recordToDB = true;

    /**
     * 私有构造方法
     */
    private CaseExecutorConf() {

    }

    /**
     * @Title: getInstance
     * @Description: 获取单例
     */
    public static CaseExecutorConf getInstance() {
        // Created lazily on first call. The second null check inside the lock makes a thread that
        // waited on the lock reuse the instance another thread just created instead of building a
        // second one.
        if (instance == null) {
            synchronized (CaseExecutorConf.class) {
                if (instance == null) {
                    instance = new CaseExecutorConf();
                }
            }
        }
        return instance;
    }

    /**
     * @Title: init
     * @Description: 返回单例，context未使用
     */
    public CaseExecutorConf init(Context context) {
        // The context is ignored. This returns the same object as getInstance and changes no
        // field.
        return getInstance();
    }

    /**
     * @Title: setUiStayTime
     * @Description: 设置用例执行间隔
     */
    public void setUiStayTime(int uiStayTime) {
        // No range check is done, so any int, including zero or negative, is stored as is. The
        // default is 10.
        this.uiStayTime = uiStayTime;
    }

    /**
     * @Title: getUiStayTime
     * @Description: 获取用例执行间隔
     */
    public int getUiStayTime() {
        return uiStayTime;
    }

    /**
     * @Title: isCloseWhenFinish
     * @Description: 是否测试完成关闭APP
     */
    public boolean isCloseWhenFinish() {
        // No method shown here changes this value, so it stays at its starting value of false.
        return closeWhenFinish;
    }

    /**
     * @return the isUploadReportAuto
     */
    public boolean isUploadReportAuto() {
        // Defaults: automatic upload true, upload on any network true, packet capture false, and
        // monitoring, device info, event log and local recording all true.
        return isUploadReportAuto;
    }

    /**
     * @param isUploadReportAuto the isUploadReportAuto to set
     */
    public void setUploadReportAuto(boolean isUploadReportAuto) {
        // Setters only store the value in memory. Nothing is validated or saved, so every setting
        // returns to its default when the process restarts.
        this.isUploadReportAuto = isUploadReportAuto;
    }

    /**
     * @return the isUploadAnyNetwork
     */
    public boolean isUploadAnyNetwork() {
        return isUploadAnyNetwork;
    }

    /**
     * @param isUploadAnyNetwork the isUploadAnyNetwork to set
     */
    public void setUploadAnyNetwork(boolean isUploadAnyNetwork) {
        this.isUploadAnyNetwork = isUploadAnyNetwork;
    }

    /**
     * @return the isCapturePacketWhenTesting
     */
    public boolean isCapturePacketWhenTesting() {
        return isCapturePacketWhenTesting;
    }

    /**
     * @param isCapturePacketWhenTesting the isCapturePacketWhenTesting to set
     */
    public void setCapturePacketWhenTesting(boolean isCapturePacketWhenTesting) {
        this.isCapturePacketWhenTesting = isCapturePacketWhenTesting;
    }

    /**
     * @return the isMonitorWhenTesting
     */
    public boolean isMonitorWhenTesting() {
        return isMonitorWhenTesting;
    }

    /**
     * @param isMonitorWhenTesting the isMonitorWhenTesting to set
     */
    public void setMonitorWhenTesting(boolean isMonitorWhenTesting) {
        this.isMonitorWhenTesting = isMonitorWhenTesting;
    }

    /**
     * @return the isDeviceInfoWhenTesting
     */
    public boolean isDeviceInfoWhenTesting() {
        return isDeviceInfoWhenTesting;
    }

    /**
     * @param isDeviceInfoWhenTesting the isDeviceInfoWhenTesting to set
     */
    public void setDeviceInfoWhenTesting(boolean isDeviceInfoWhenTesting) {
        this.isDeviceInfoWhenTesting = isDeviceInfoWhenTesting;
    }

    /**
     * @return the recordToDB
     */
    public boolean isRecordToDB() {
        return recordToDB;
    }

    /**
     * @param recordToDB the recordToDB to set
     */
    public void setRecordToDB(boolean recordToDB) {
        this.recordToDB = recordToDB;
    }

    /**
     * @return the isEventloggerWhenTesting
     */
    public boolean isEventloggerWhenTesting() {
        return isEventloggerWhenTesting;
    }

    /**
     * @param isEventloggerWhenTesting the isEventloggerWhenTesting to set
     */
    public void setEventloggerWhenTesting(boolean isEventloggerWhenTesting) {
        this.isEventloggerWhenTesting = isEventloggerWhenTesting;
    }

}
