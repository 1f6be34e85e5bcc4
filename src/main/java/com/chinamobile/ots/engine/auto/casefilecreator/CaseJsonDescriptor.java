/*
 * Holds the four strings that CaseBaseCreator reads to name the case folder and fill case.json.
 * Each field has a plain getter and setter, and the accessor names spell ID in upper case while
 * the fields use Id.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * @ClassName CaseJsonDescriptor
 */
public class CaseJsonDescriptor {
    private String capacityId;
    private String capacityName;
    private String caseId;
    private String caseName;

    public String getCapacityID() {
        return capacityId;
    }

    public void setCapacityID(String capacityID) {
        this.capacityId = capacityID;
    }

    public String getCapacityName() {
        return capacityName;
    }

    public void setCapacityName(String capacityName) {
        this.capacityName = capacityName;
    }

    public String getCaseID() {
        return caseId;
    }

    public void setCaseID(String caseID) {
        this.caseId = caseID;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }
}
