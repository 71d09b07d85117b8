/*
 * Mutable survey task with ten string fields, each with a plain getter and setter and no
 * validation. Even counts and times such as doneSum and ctime are strings, so sorting or summing
 * them needs explicit parsing by the caller.
 */
package com.calroria.multitenant.entity.bean;

/**
 * 查勘任务：getBusinessReports 返回的列表项，字段名即服务端 JSON 的键。
 * type 不来自服务端，由 MainPresenterImpl 按本地工单和照片标记（"3"-"6"）。
 */
public class SurVeyBean {

    private String flowId;
    private String type;
    private String carNumber;
    private String reportId;
    private String agentId;
    /**
     * A state code kept as text and not parsed here.
     */
    private String state;
    /**
     * Kept as text, so any ordering by this field is string ordering; for example, "9" sorts after
     * "10".
     */
    private String ctime;
    private String surveyPhone;
    private String surveyOperater;
    /**
     * A count stored as text; an empty string or null is not zero and has to be handled before
     * parsing.
     */
    private String doneSum;

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getSurveyPhone() {
        return surveyPhone;
    }

    public void setSurveyPhone(String surveyPhone) {
        this.surveyPhone = surveyPhone;
    }

    public String getSurveyOperater() {
        return surveyOperater;
    }

    public void setSurveyOperater(String surveyOperater) {
        this.surveyOperater = surveyOperater;
    }

    public String getDoneSum() {
        return doneSum;
    }

    public void setDoneSum(String doneSum) {
        this.doneSum = doneSum;
    }
}
