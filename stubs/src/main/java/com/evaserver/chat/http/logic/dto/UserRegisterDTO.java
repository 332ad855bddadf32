// Stands in for the chat server's DTO UserRegisterDTO.
package com.evaserver.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 注册信息，Gson 按字段名写成注册请求体。invite_code is checked when the server requires one;
 * sms_code must match the code last sent to user_phone when SMS verification is on.
 */
public class UserRegisterDTO implements Serializable {
    private String nickname;
    private String user_mail;
    private String user_psw;
    private String user_sex;
    private String user_phone;
    private String invite_code;
    private String sms_code;

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getUser_mail() { return user_mail; }
    public void setUser_mail(String user_mail) { this.user_mail = user_mail; }

    public String getUser_psw() { return user_psw; }
    public void setUser_psw(String user_psw) { this.user_psw = user_psw; }

    public String getUser_sex() { return user_sex; }
    public void setUser_sex(String user_sex) { this.user_sex = user_sex; }

    public String getUser_phone() { return user_phone; }
    public void setUser_phone(String user_phone) { this.user_phone = user_phone; }

    public String getInvite_code() { return invite_code; }
    public void setInvite_code(String invite_code) { this.invite_code = invite_code; }

    public String getSms_code() { return sms_code; }
    public void setSms_code(String sms_code) { this.sms_code = sms_code; }
}
