// Stands in for the chat server's DTO GroupMemberEntity.
package com.evaserver.chat.http.logic.dto;

/**
 * 群成员。Field names are the JSON keys; is_admin_ingroup is "1" for an admin, else "0".
 * selected/editable are local list state only, so they are transient (Gson leaves them out).
 */
public class GroupMemberEntity {
    private String user_uid;
    private String nickname;
    private String nickname_ingroup;
    private String userAvatarFileName;
    private String is_admin_ingroup;
    private String g_id;

    private transient boolean selected = false;
    private transient boolean editable = true;

    public String getUser_uid() { return user_uid; }
    public void setUser_uid(String user_uid) { this.user_uid = user_uid; }

    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    public String getNickname_ingroup() { return nickname_ingroup; }
    public void setNickname_ingroup(String nickname_ingroup) { this.nickname_ingroup = nickname_ingroup; }

    public String getUserAvatarFileName() { return userAvatarFileName; }
    public void setUserAvatarFileName(String userAvatarFileName) { this.userAvatarFileName = userAvatarFileName; }

    public String getIs_admin_ingroup() { return is_admin_ingroup; }
    public void setIs_admin_ingroup(String is_admin_ingroup) { this.is_admin_ingroup = is_admin_ingroup; }

    public String getG_id() { return g_id; }
    public void setG_id(String g_id) { this.g_id = g_id; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    public boolean isEditable() { return editable; }
    public void setEditable(boolean editable) { this.editable = editable; }
}
