/*
 * Plain mutable record of one case's execution progress: id, type, index, repeat count, total
 * count and a finish flag. Except for executeFinish, the getters and setters use underscore names
 * such as getExecute_case_id, which differ from the camel-case fields.
 */
package com.chinamobile.ots.engine.auto.model;

public class CaseExecuteStatusObject {
    private String executeCaseId;
    private int totalCaseCount;
    private int executeCaseIndex;
    private int executeCaseRepeatTime;
    private String executeCaseType;
    /**
     * Starts false, just as the ints start at 0 and the strings at null, until a setter runs.
     */
    private boolean executeFinish;

    public String getExecute_case_id() {
        return executeCaseId;
    }

    public int getExecute_case_index() {
        return executeCaseIndex;
    }

    public int getExecute_case_repeattime() {
        return executeCaseRepeatTime;
    }

    public String getExecute_case_type() {
        return executeCaseType;
    }

    public int getTotal_case_count() {
        return totalCaseCount;
    }

    public boolean isExecuteFinish() {
        return executeFinish;
    }

    public void setExecute_case_id(String executeCaseId) {
        this.executeCaseId = executeCaseId;
    }

    public void setExecute_case_index(int executeCaseIndex) {
        this.executeCaseIndex = executeCaseIndex;
    }

    public void setExecute_case_repeattime(int executeCaseRepeatTime) {
        this.executeCaseRepeatTime = executeCaseRepeatTime;
    }

    public void setExecute_case_type(String executeCaseType) {
        this.executeCaseType = executeCaseType;
    }

    public void setExecuteFinish(boolean executeFinish) {
        this.executeFinish = executeFinish;
    }

    public void setTotal_case_count(int totalCaseCount) {
        this.totalCaseCount = totalCaseCount;
    }

    @Override
    public String toString() {
        // executeFinish is left out, and null strings print as "null". A fresh object gives
        // "execute_case_id: null, total_case_count: 0, execute_case_index: 0, ...".
        String resultString = "execute_case_id: " + executeCaseId
                + ", total_case_count: " + totalCaseCount
                + ", execute_case_index: " + executeCaseIndex
                + ", execute_case_repeattime: " + executeCaseRepeatTime
                + ", execute_case_type: " + executeCaseType;
        return resultString;
    }

}
