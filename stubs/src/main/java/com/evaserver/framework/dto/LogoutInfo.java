// Stands in for the chat server's DTO LogoutInfo.
package com.evaserver.framework.dto;

/** 注销信息（fastjson 按 getter 写出：loginUserId）。 */
public class LogoutInfo {
    private String loginUserId;

    public String getLoginUserId() { return loginUserId; }
    public void setLoginUserId(String loginUserId) { this.loginUserId = loginUserId; }
}
