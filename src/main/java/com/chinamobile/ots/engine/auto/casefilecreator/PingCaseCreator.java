/*
 * Builds the PING case for CaseBaseCreator from a fixed descriptor and a parameter JSON string
 * that stays empty until a setter runs. Both setters write the same keys, with taskitemfile "" and
 * addrtype "0".
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * @ClassName PingCaseCreator
 */
public class PingCaseCreator extends CaseBaseCreator {

    private String paramJsonStr = ""; //case param json

    @Override
    public CaseJsonDescriptor getCaseFileJsonBean() {
        CaseJsonDescriptor descriptor = new CaseJsonDescriptor();
        descriptor.setCapacityID("04002");
        descriptor.setCapacityName("PING"); //大写
        descriptor.setCaseID("00000000");
        descriptor.setCaseName("PING测试");
        return descriptor;
    }

    @Override
    public String getParamJson() {
        return paramJsonStr;
    }

    /**
     * Joins the addresses with commas, so ("a", "b") gives addr "a,b". packetsize 64, taskinterval
     * 1, timeout 60 and ttl 32 are fixed and quoted, and repeat 4 becomes "4". At least one
     * address is needed, or substring(0, -1) throws.
     */
    public void setPingParamJsonStrWithAddr(int repeat, String... addr) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < addr.length; i++) {
            sb.append(addr[i] + ",");
        }
        String resAddr = sb.toString();
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04002\",\"taskitemname\":\"PING\",\"taskitempara\": {\"addr\":\""
                + resAddr.substring(0, resAddr.length() - 1) + "\",\"addrtype\":\"0\",\"packetsize\":\"64\",\"pingExecutionMode\":\"Ping任务\",\"repeat\":\"" + repeat + "\",\"taskinterval\":\"1\",\"timeout\":\"60\",\"ttl\":\"32\"" + "}}";
    }


    /**
     * 设置ping参数
     */
    public void setParamJsonStr(String[] addr, String packetsize, String repeat, String taskinterval, String timeout, String ttl) {
        // Uses the same layout as setPingParamJsonStrWithAddr, but every tuning value comes from
        // the caller as a string and goes in unchanged.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < addr.length; i++) {
            sb.append(addr[i] + ",");
        }
        String resAddr = sb.toString();
        paramJsonStr = "{\"taskitemfile\":\"\",\"taskitemid\":\"04002\",\"taskitemname\":\"PING\",\"taskitempara\": {\"addr\":\""
                + resAddr.substring(0, resAddr.length() - 1) + "\",\"addrtype\":\"0\",\"packetsize\":\"" + packetsize + "\",\"pingExecutionMode\":\"Ping任务\",\"repeat\":\"" + repeat + "\",\"taskinterval\":\"" + taskinterval + "\",\"timeout\":\"" + timeout + "\",\"ttl\":\"" + ttl + "\"" + "}}";
    }

}
