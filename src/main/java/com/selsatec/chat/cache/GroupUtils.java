package com.selsatec.chat.cache;

import android.content.Context;

import com.selsatec.chat.MyApplication;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;

import util.StringUtils;

/**
 * 群相关的小工具方法。
 */
public abstract class GroupUtils {

    /**
     * 群成员的显示名：有群昵称时用群昵称，否则用用户昵称。
     */
    public static String getDisplayName(String nickname, String nicknameInGroup) {
        return StringUtils.isEmpty(nicknameInGroup, true) ? nickname : nicknameInGroup;
    }

    /**
     * Whether uid is the signed-in user's uid; false when nobody is signed in.
     */
    public static boolean isLocalUser(String uid) {
        UserEntity me = localUser();
        return me != null && me.getUser_uid() != null && me.getUser_uid().equals(uid);
    }

    /**
     * 群是否允许普通成员邀请新成员；group为null时为false。
     */
    public static boolean isAllowMemberInvite(GroupEntity group) {
        return group != null && "1".equals(group.getG_allow_member_invite());
    }

    /**
     * Whether the local user may invite into the group: always when privileged (owner or admin),
     * else as the cached group allows. For a group that is not cached it is true, and the server
     * decides.
     */
    public static boolean checkInviteEnabled(String gid, boolean privileged) {
        if (privileged) {
            return true;
        }
        GroupEntity group = MyApplication.getInstance().getClientManager().getGroupsProvider().getGroupInfoByGid(gid);
        return group == null || isAllowMemberInvite(group);
    }

    /**
     * 本地用户在该群中的昵称：缓存的群里有群昵称就用它，否则用用户昵称。
     * A null gid (a group not created yet) gives the user's nickname; null when nobody is signed in.
     */
    public static String getMyNickNameInGroup(Context context, String gid) {
        GroupEntity group = gid == null ? null
                : MyApplication.getInstance().getClientManager().getGroupsProvider().getGroupInfoByGid(gid);
        return resolveNicknameInGroup(context, group != null ? group.getNickname_ingroup() : null);
    }

    /**
     * nicknameInGroup if it is not blank, else the local user's nickname (null when nobody is
     * signed in).
     */
    public static String resolveNicknameInGroup(Context context, String nicknameInGroup) {
        if (!StringUtils.isEmpty(nicknameInGroup, true)) {
            return nicknameInGroup;
        }
        UserEntity me = localUser();
        return me != null ? me.getNickname() : null;
    }

    private static UserEntity localUser() {
        return MyApplication.getInstance().getClientManager().getLocalUserInfo();
    }
}
