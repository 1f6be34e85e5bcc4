/*
 * Builds the SPEEDTEST case for CaseBaseCreator: a fixed descriptor plus a parameter JSON string
 * filled by one of two setters. The setters differ in packettype, packetsize and timeduration.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * @ClassName SpeedtestCaseCreator
 */
public class SpeedtestCaseCreator extends CaseBaseCreator {

    private String paramJsonStr = ""; //case param json

    @Override
    public CaseJsonDescriptor getCaseFileJsonBean() {
        CaseJsonDescriptor descriptor = new CaseJsonDescriptor();
        descriptor.setCapacityID("01001");
        descriptor.setCapacityName("SPEEDTEST");
        descriptor.setCaseID("00000000");
        descriptor.setCaseName("SPEEDTEST测试");
        return descriptor;
    }

    @Override
    public String getParamJson() {
        return paramJsonStr;
    }

    /**
     * Fixes packettype to "3", packetsize to "" and timeduration to "30". The int counts are
     * quoted, so downlinknum 2 gives "2".
     */
    public void setSpeedTestParamJsonStrWithServer(String resServer, String protocol, int downlinknum, int uplinknum) {
        // resServer goes into both serveraddress and servername, and serverid is always "1".
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"01001\",\"taskitemname\":\"SPEEDTEST\",\"taskitempara\": {\"downlinknum\":\"" + downlinknum + "\",\"packetsize\":\"" +
                "" + "\",\"packettype\":\"3\",\"protocol\":\"" + protocol + "\",\"serveraddress\":\"" + resServer + "\",\"serverid\":\"" + 1 + "\",\"servername\":\"" +
                resServer + "\",\"timeduration\":\"30\",\"uplinknum\":\"" + uplinknum + "\"" + "}}";

    }


    /**
     * Writes the same keys with packettype "0". packetSize and timeduration come from the caller,
     * and resServer again fills serveraddress and servername with serverid "1".
     */
    public void setParamJsonStr(String resServer, String protocol, int downlinknum, int uplinknum, String packetSize, int timeduration) {
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"01001\",\"taskitemname\":\"SPEEDTEST\",\"taskitempara\": {\"downlinknum\":\"" +
                downlinknum + "\",\"packetsize\":\"" + packetSize + "\",\"packettype\":\"0\",\"protocol\":\""
                + protocol + "\",\"serveraddress\":\"" + resServer + "\",\"serverid\":\"" + 1
                + "\",\"servername\":\"" + resServer + "\",\"timeduration\":\"" + timeduration
                + "\",\"uplinknum\":\"" + uplinknum + "\"" + "}}";
    }
}
