// Stands in for the chat server's DTO DataFromServer.
package com.evaserver.framework.dto;

/**
 * 服务端应答：success is the transport result, returnValue the raw answer text (a String, or null),
 * code 1 means the session (token) is missing or invalid.
 */
public class DataFromServer {
    private boolean success;
    private Object returnValue;
    private int code;

    public DataFromServer() {
    }

    public static DataFromServer createDefaultFailed() {
        DataFromServer dfs = new DataFromServer();
        dfs.setSuccess(false);
        dfs.setCode(0);
        dfs.setReturnValue(null);
        return dfs;
    }

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }

    public Object getReturnValue() { return returnValue; }
    public void setReturnValue(Object returnValue) { this.returnValue = returnValue; }

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
}
