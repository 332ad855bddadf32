// Stands in for the chat server's DTO UserEntity.
package com.evaserver.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 用户信息。Field names are the JSON keys. friend_remark is the remark the requesting user gave
 * this user (friends only); liveStatus is 0 offline, 1 online.
 */
public class UserEntity implements Serializable {
    private String user_uid;
    private String nickname;
    private String userAvatarFileName;
    private String user_mail;
    private String user_sex;
    private String whats_up;
    private String user_desc;
    private String friend_remark;
    private int liveStatus;

    public String getUser_uid() { return user_uid; }
    public void setUser_uid(String user_uid) { this.user_uid = user_uid; }

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getUserAvatarFileName() { return userAvatarFileName; }
    public void setUserAvatarFileName(String userAvatarFileName) { this.userAvatarFileName = userAvatarFileName; }

    public String getUser_mail() { return user_mail; }
    public void setUser_mail(String user_mail) { this.user_mail = user_mail; }

    public String getUser_sex() { return user_sex; }
    public void setUser_sex(String user_sex) { this.user_sex = user_sex; }

    public String getWhats_up() { return whats_up; }
    public void setWhats_up(String whats_up) { this.whats_up = whats_up; }

    public String getUser_desc() { return user_desc; }
    public void setUser_desc(String user_desc) { this.user_desc = user_desc; }

    public String getFriend_remark() { return friend_remark; }
    public void setFriend_remark(String friend_remark) { this.friend_remark = friend_remark; }

    public int getLiveStatus() { return liveStatus; }
    public void setLiveStatus(int liveStatus) { this.liveStatus = liveStatus; }

    /** 备注名不为空时用备注名，否则用昵称。 */
    public String getNickNameWithRemark() {
        return friend_remark != null && !friend_remark.trim().isEmpty() ? friend_remark : nickname;
    }
}
