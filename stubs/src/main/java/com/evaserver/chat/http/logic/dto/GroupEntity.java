// Stands in for the chat server's DTO GroupEntity.
package com.evaserver.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 群信息。All fields are Strings and their names are the JSON keys (Gson maps fields).
 * Flags are "0"/"1"; nickname_ingroup is the requesting user's own nickname in this group.
 */
public class GroupEntity implements Serializable {
    private String g_id;
    private String g_name;
    private String g_member_count;
    private String g_owner_user_uid;
    private String g_owner_name;
    private String create_time;
    private String nickname_ingroup;
    private String g_notice;
    private String g_notice_updateuid;
    private String g_notice_updatenick;
    private String g_notice_updatetime;
    private String g_allow_member_invite;
    private String g_invite_join_type;
    private String g_mute_all;

    public String getG_id() { return g_id; }
    public void setG_id(String g_id) { this.g_id = g_id; }

    public String getG_name() { return g_name; }
    public void setG_name(String g_name) { this.g_name = g_name; }

    public String getG_member_count() { return g_member_count; }
    public void setG_member_count(String g_member_count) { this.g_member_count = g_member_count; }

    public String getG_owner_user_uid() { return g_owner_user_uid; }
    public void setG_owner_user_uid(String g_owner_user_uid) { this.g_owner_user_uid = g_owner_user_uid; }

    public String getG_owner_name() { return g_owner_name; }
    public void setG_owner_name(String g_owner_name) { this.g_owner_name = g_owner_name; }

    public String getCreate_time() { return create_time; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }

    public String getNickname_ingroup() { return nickname_ingroup; }
    public void setNickname_ingroup(String nickname_ingroup) { this.nickname_ingroup = nickname_ingroup; }

    public String getG_notice() { return g_notice; }
    public void setG_notice(String g_notice) { this.g_notice = g_notice; }

    public String getG_notice_updateuid() { return g_notice_updateuid; }
    public void setG_notice_updateuid(String g_notice_updateuid) { this.g_notice_updateuid = g_notice_updateuid; }

    public String getG_notice_updatenick() { return g_notice_updatenick; }
    public void setG_notice_updatenick(String g_notice_updatenick) { this.g_notice_updatenick = g_notice_updatenick; }

    public String getG_notice_updatetime() { return g_notice_updatetime; }
    public void setG_notice_updatetime(String g_notice_updatetime) { this.g_notice_updatetime = g_notice_updatetime; }

    public String getG_allow_member_invite() { return g_allow_member_invite; }
    public void setG_allow_member_invite(String g_allow_member_invite) { this.g_allow_member_invite = g_allow_member_invite; }

    public String getG_invite_join_type() { return g_invite_join_type; }
    public void setG_invite_join_type(String g_invite_join_type) { this.g_invite_join_type = g_invite_join_type; }

    public String getG_mute_all() { return g_mute_all; }
    public void setG_mute_all(String g_mute_all) { this.g_mute_all = g_mute_all; }

    /** 全员禁言（只有群主和管理员可以发言）。 */
    public boolean isMuteAllOnlyAdminCanSpeak() {
        return "1".equals(g_mute_all);
    }
}
