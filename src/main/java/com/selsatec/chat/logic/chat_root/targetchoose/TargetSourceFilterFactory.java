/*
 * Builds filter objects that a target picker checks one entry at a time. Each builder captures its
 * chatType and id arguments and returns a filter whose allow() returns false for entries to hide
 * and true for all others. Groups, friends, group members and recent chats each have their own
 * filter type, and the caller chooses the builder that matches the list it is filling. The member
 * filter looks up the logged-in user each time it runs.
 */
package com.selsatec.chat.logic.chat_root.targetchoose;

import android.content.Context;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;

import chatting.LatestChattingItem;

/**
 * 本工厂专为本应用中目标选择器类提供统一的过滤器对象创建支持。
 */
public abstract class TargetSourceFilterFactory {
    private final static String LOG_TAG = TargetSourceFilterFactory.class.getSimpleName();

    /**
     * 群数据源的过滤器构建方法。
     * 行为逻辑是：执行群聊转发时，本方法给出的过滤器将排除来源聊天界面内的群选项（当然，
     * 仅限来源聊天界面是群聊且有正常的群ID（即不为空）的情况）——因为群聊天时，不能将当前这条
     * 消息再转发到当前所在群中。
     *
     * @param chatType 待转发等OP的消息来源于私聊还是群聊时的消息对应的聊天类型
     * @param toId     仅当chatType==2（来源是群聊时）位本ID为当前所在聊天界中的群（的ID），否则应为null
     */
    public static TargetSourceFilter4Group createGroupFilter(int chatType, String toId) {
        // The filter reads the captured chatType and toId on each allow() call. With chatType 2
        // and toId "g1", the group whose id is "g1" is rejected and every other group passes.
        return new TargetSourceFilter4Group() {

            @Override
            public boolean allow(GroupEntity originalData) {
                // toId is checked for null before equals is called on it. For any chatType other
                // than 2, every group passes.
                if (chatType == 2
                        && toId != null && toId.equals(originalData.getG_id())) {
                    return false;
                } else
                    return true;
            }
        };
    }

    /**
     * 好友数据源的过滤器构建方法。
     * 行为逻辑是：执行转发等OP时本方法给出的过滤器将排除来源聊天界面内的好友选项（当然，
     * 仅限来源聊天界面是好友聊天即私聊且有正常的好友ID（即不为空）的情况）——因为好友聊天时，
     * 不能将当前这条消息再转发到当前所在聊天窗口中。
     *
     * @param chatType 原消息所在的聊天类型
     * @param toId     当前所在聊天好友UID
     */
    public static TargetSourceFilter4Friend createFriendFilter(int chatType, String toId) {
        return new TargetSourceFilter4Friend() {

            @Override
            public boolean allow(UserEntity originalData) {
                // Chat types 0 and 1 both count as private chat here. With chatType 2 or a null
                // toId, every friend passes.
                if ((chatType == 0 || chatType == 1)
                        && toId != null && toId.equals(originalData.getUser_uid())) {
                    return false;
                } else
                    return true;
            }
        };
    }

    /**
     * 好友数据源的过滤器构建方法。
     * 行为逻辑是：排除此用户ID对应的选项，其它放行。
     *
     * @param chatType 原消息所在的聊天类型
     * @param toId     待排除的用户UID
     */
    public static TargetSourceFilter4Friend createFriendFilterByUid(int chatType, String toId) {
        return new TargetSourceFilter4Friend() {

            @Override
            public boolean allow(UserEntity originalData) {
                // chatType is not read. The friend whose uid equals toId is rejected whatever the
                // chat type. Because the call is made on the entry's uid, a null toId rejects
                // nothing.
                return !originalData.getUser_uid().equals(toId);
            }
        };
    }

    /**
     * 群数据源的过滤器构建方法。
     * 行为逻辑是：排除此群ID对应的选项，其它放行。
     *
     * @param chatType 原消息所在的聊天类型
     * @param toId     待排除的群ID
     */
    public static TargetSourceFilter4Group createGroupFilterById(int chatType, String toId) {
        return new TargetSourceFilter4Group() {

            @Override
            public boolean allow(GroupEntity originalData) {
                Log.e(LOG_TAG, "##################originalData.getG_id()="+originalData.getG_id()+", toId="+toId);
                // Same exclusion as createFriendFilterByUid, but matched on group id. Each call
                // also writes both ids to the error log.
                return !originalData.getG_id().equals(toId);
            }
        };
    }

    /**
     * Builds a member filter that hides the logged-in user, so a member list never offers the user
     * themselves.
     */
    public static TargetSourceFilter4GroupMember createGroupMemberFilter(Context context) {
        return new TargetSourceFilter4GroupMember() {

            @Override
            public boolean allow(GroupMemberEntity originalData) {
                try {
                    // The uid is looked up on every allow() call rather than captured once, so the
                    // check follows whoever is logged in when filtering runs.
                    String currentLoggedInUserUID = MyApplication.getInstance().getClientManager().getLocalUserInfo().getUser_uid();
                    // 排除掉自己
                    if (originalData.getUser_uid().equals(currentLoggedInUserUID))
                        return false;
                } catch (Exception e) {
                    // If any step of the lookup throws, the failure is only logged and the member
                    // passes through the return below.
                    Log.w(LOG_TAG, e);
                }

                return true;
            }
        };
    }

    /**
     * 最近聊过天的数据源的过滤器构建方法。
     * 行为逻辑是：仅放行类型为8、4、9的条目，并排除其中ID与fid相同的条目。
     *
     * @param chatType 待转发等OP的消息来源于私聊还是群聊时的消息对应的聊天类型
     * @param fid      待排除的条目ID
     */
    public static TargetSourceFilter4LatestChatting createLatestChattingFilter(int chatType, String fid) {
        return new TargetSourceFilter4LatestChatting() {

            @Override
            public boolean allow(LatestChattingItem originalData) {
                // Entries of any type other than 8, 4 or 9 are rejected before their id is
                // compared. chatType is not read.
                if (originalData.getType() != 8
                        && originalData.getType() != 4
                        && originalData.getType() != 9) {
                    return false;
                }
                // Among the kept types, only the entry whose data id equals fid is hidden.
                return !originalData.getDataId().equals(fid);
            }
        };
    }
}
