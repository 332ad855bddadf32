// Stands in for the chat server's DTO LoginInfo2.
package com.evaserver.framework.dto;

/** 登录信息（fastjson 按 getter 写出：loginUserId = uid 或邮箱，loginPsw = 密码）。 */
public class LoginInfo2 {
    private String loginUserId;
    private String loginPsw;

    public String getLoginUserId() { return loginUserId; }
    public void setLoginUserId(String loginUserId) { this.loginUserId = loginUserId; }

    public String getLoginPsw() { return loginPsw; }
    public void setLoginPsw(String loginPsw) { this.loginPsw = loginPsw; }
}
