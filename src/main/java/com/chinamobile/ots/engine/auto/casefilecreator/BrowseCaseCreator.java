/*
 * Builds the BROWSE case: a fixed descriptor for CaseBaseCreator plus a parameter JSON string.
 * getParamJson returns that string unchanged and it starts empty, so one of the two setters must
 * run before createCaseJsonFile or createCaseJson.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * @ClassName BrowseCaseCreator
 */
public class BrowseCaseCreator extends CaseBaseCreator {

    private String paramJsonStr = "";// case param json

    @Override
    public CaseJsonDescriptor getCaseFileJsonBean() {
        CaseJsonDescriptor descriptor = new CaseJsonDescriptor();
        descriptor.setCapacityID("02001");
        descriptor.setCapacityName("BROWSE");
        descriptor.setCaseID("00000000");
        descriptor.setCaseName("BROWSE测试");
        return descriptor;
    }

    @Override
    public String getParamJson() {
        return paramJsonStr;
    }

    /**
     * Appends a comma after each url and cuts the last one, so ("a", "b") gives linkname "a,b",
     * and runtime 3 becomes "3". With no urls, substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public void setBrowseParamJsonStrWithUrl(int runTime, String... url) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < url.length; i++) {
            sb.append(url[i] + ",");
        }
        String resUrls = sb.toString();
        paramJsonStr = "{\"taskitemid\":\"02001\",\"taskitemname\":\"BROWSE\",\"taskitempara\": {\"addrtype\":\""
                + "0\",\"linkname\":\""
                + resUrls.substring(0, resUrls.length() - 1) + "\",\"runtime\":\""
                + runTime + "\"" + "}}";
    }

    /**
     * Builds the same JSON as the varargs setter, but runTime is already a string.
     */
    public void setParamJsonStr(String[] urls, String runTime) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < urls.length; i++) {
            sb.append(urls[i] + ",");
        }
        String resUrls = sb.toString();
        paramJsonStr = "{\"taskitemid\":\"02001\",\"taskitemname\":\"BROWSE\",\"taskitempara\": {\"addrtype\":\""
                + "0\",\"linkname\":\""
                + resUrls.substring(0, resUrls.length() - 1) + "\",\"runtime\":\""
                + runTime + "\"" + "}}";
    }

}
