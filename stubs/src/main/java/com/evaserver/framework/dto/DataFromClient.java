// Stands in for the chat server's DTO DataFromClient.
package com.evaserver.framework.dto;

/**
 * 客户端请求：processorId/jobDispatchId/actionId pick the handler, newData carries the body text.
 * Sent as Gson JSON, so the field names are the wire keys.
 */
public class DataFromClient {
    private int processorId;
    private int jobDispatchId;
    private int actionId;
    private String newData;
    private boolean doInput = true;

    public static DataFromClient n() {
        return new DataFromClient();
    }

    public DataFromClient setProcessorId(int processorId) {
        this.processorId = processorId;
        return this;
    }

    public DataFromClient setJobDispatchId(int jobDispatchId) {
        this.jobDispatchId = jobDispatchId;
        return this;
    }

    public DataFromClient setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public DataFromClient setNewData(String newData) {
        this.newData = newData;
        return this;
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    public int getProcessorId() { return processorId; }
    public int getJobDispatchId() { return jobDispatchId; }
    public int getActionId() { return actionId; }
    public String getNewData() { return newData; }
    public boolean isDoInput() { return doInput; }
}
