/*
 * Builds the HTTP case for CaseBaseCreator from a fixed descriptor and a parameter JSON string
 * that stays empty until one of the two setters runs.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * @ClassName HttpCaseCreator
 */
public class HttpCaseCreator extends CaseBaseCreator {

    private String paramJsonStr = ""; //case param json

    @Override
    public CaseJsonDescriptor getCaseFileJsonBean() {
        CaseJsonDescriptor descriptor = new CaseJsonDescriptor();
        descriptor.setCapacityID("03001");
        descriptor.setCapacityName("HTTP");
        descriptor.setCaseID("00000000");
        descriptor.setCaseName("HTTP测试");
        return descriptor;
    }

    @Override
    public String getParamJson() {
        return paramJsonStr;
    }


    /**
     * Inserts each argument unchanged as a quoted string, while buffersize stays "1048576" and
     * postserver stays "".
     */
    public void setParamJsonStr(String addrType, String fileName, String requestType, String runTime, String save, String threadNum) {
        paramJsonStr = "{\"taskitemid\":\"03001\",\"taskitemname\":\"HTTP\",\"taskitempara\": {\"addrtype\":\"" + addrType + "\",\"buffersize\":\"1048576\",\"filename\":\"" + fileName
                + "\",\"postserver\":\"\", \"requesttype\":\"" + requestType + "\",\"runtime\":\"" + runTime + "\",\"save\":\"" +
                save + "\",\"threadnum\":\"" + threadNum + "\"" + "}}";
    }

    /**
     * Fills only filename. addrtype and requesttype are fixed to "0", and runtime, save and
     * threadnum are fixed to "1".
     */
    public void setDownloadParamJsonStrWithUrl(String fileName) {
        paramJsonStr = "{\"taskitemid\":\"03001\",\"taskitemname\":\"HTTP\",\"taskitempara\": {\"addrtype\":\"" + "0" + "\",\"buffersize\":\"1048576\",\"filename\":\"" + fileName
                + "\",\"postserver\":\"\",\"requesttype\":\"0\",\"runtime\":\"1\",\"save\":\"1\",\"threadnum\":\"1\"" + "}}";
    }


}
