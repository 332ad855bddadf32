/*
 * Builds chat-server requests and parses the replies. Each request method fills a DataFromClient
 * with a processor id, usually a job dispatch id and an action id, and a payload. The payload is
 * most often Gson output of a RestHashMap chain, sometimes a caller-supplied string. Every request
 * method hands its request to sendAndCheckToken, which sends it through the RpcClientHolder rpc
 * and shows a token-invalid alert only when the reply is unsuccessful with code 1. The parse
 * methods turn reply strings into DTOs with Gson or fastjson. applyConfigJson copies server
 * settings into static AppConstants fields, the only shared state written here.
 */
package com.selsatec.chat.network.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.model.GroupInviteRequestRow;
import com.selsatec.epc.common.util.RestHashMap;
import com.evaserver.chat.common.dto.AutoUpdateInfoFromServer;
import com.evaserver.chat.http.logic.dto.GiftProcessResult;
import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.chat.http.logic.dto.OfflineMsgDTO;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.chat.http.logic.dto.UserRegisterDTO;
import com.evaserver.framework.dto.DataFromClient;
import com.evaserver.framework.dto.DataFromServer;
import com.evaserver.framework.dto.LoginInfo2;
import com.evaserver.framework.dto.LogoutInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import config.AppConstants;
import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * REST 接口的统一辅助类：组装请求数据、发送请求并检查 token 是否失效，以及解析服务端返回的数据。
 */
public abstract class HttpRestHelper {

    /**
     * GroupMemberInfo — 群成员信息内联类。
     */
    public static final class GroupMemberInfo {
        /**
         * Never null, because the constructor maps a null uid to an empty string; the other three
         * fields keep whatever was passed, null included.
         */
        public final String userUid;
        public final String nickname;
        public final String nicknameInGroup;
        public final String avatarFileName;

        /**
         * Only the uid is normalised, so code that compares uids can call equals on it without a
         * null check.
         */
        public GroupMemberInfo(String userUid, String nickname, String nicknameInGroup, String avatarFileName) {
            this.userUid = userUid == null ? "" : userUid;
            this.nickname = nickname;
            this.nicknameInGroup = nicknameInGroup;
            this.avatarFileName = avatarFileName;
        }
    }

    // ====== 群管理员 ======
    public static ArrayList<GroupMemberInfo> parseGroupAdmins(String responseJson) {
        // The list is created before any check so that null, blank or unparsable input yields an
        // empty list instead of null.
        ArrayList<GroupMemberInfo> admins = new ArrayList<>();
        if (responseJson == null || responseJson.trim().isEmpty()) {
            return admins;
        }
        try {
            // getAsJsonArray throws when the top level is not an array; the catch below then
            // returns the still-empty list.
            for (JsonElement element : JsonParser.parseString(responseJson).getAsJsonArray()) {
                // Array entries that are null or not objects, such as a bare string or number, are
                // skipped rather than aborting the scan.
                if (element == null || !element.isJsonObject()) {
                    continue;
                }
                JsonObject json = element.getAsJsonObject();
                // Only entries whose admin flag reads as true are kept. For
                // [{"is_admin_ingroup":1,"user_uid":"a"},{"is_admin_ingroup":"0","user_uid":"b"}]
                // the result holds only a.
                if (!parseBooleanFlag(json.get("is_admin_ingroup"))) {
                    continue;
                }
                String userUid = getJsonString(json, "user_uid");
                // A missing or JSON-null uid drops the entry, because getJsonString returns null
                // in both cases.
                if (userUid == null) {
                    continue;
                }
                String nickname = getJsonString(json, "nickname");
                String nicknameInGroup = getJsonString(json, "nickname_ingroup");
                // The avatar key is camelCase, unlike the snake_case keys read above.
                String userAvatarFileName = getJsonString(json, "userAvatarFileName");
                admins.add(new GroupMemberInfo(userUid, nickname, nicknameInGroup, userAvatarFileName));
            }
        } catch (Exception ignored) {
        }
        return admins;
    }

    public static ArrayList<String> parseGroupAdminUids(String responseJson) {
        // Keeps the order and any duplicates produced by parseGroupAdmins. Bad input gives an
        // empty list, never null.
        ArrayList<String> uids = new ArrayList<>();
        ArrayList<GroupMemberInfo> admins = parseGroupAdmins(responseJson);
        for (GroupMemberInfo info : admins) {
            uids.add(info.userUid);
        }
        return uids;
    }

    public static boolean isGroupAdmin(String memberRes, String userUid) {
        // A null or empty uid returns false before any JSON is parsed.
        if (userUid == null || userUid.isEmpty()) {
            return false;
        }
        // memberRes is the member-list JSON, and the uid must match an admin entry's user_uid
        // exactly, with case counting.
        ArrayList<String> uids = parseGroupAdminUids(memberRes);
        return uids != null && uids.contains(userUid);
    }

    private static boolean parseBooleanFlag(JsonElement element) {
        // A missing key or JSON null counts as false.
        if (element == null || element.isJsonNull()) {
            return false;
        }
        try {
            if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                // Numbers are true only when their int value is 1, so 1 and 1.0 are true and 2 or
                // 0 are false.
                if (primitive.isNumber()) {
                    return primitive.getAsInt() == 1;
                }
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                }
            }
            // Other values fall back to their string form. The string "1" is true, but the string
            // "true" is false, since it is a string primitive rather than a JSON boolean.
            return "1".equals(element.getAsString());
        } catch (Exception ignored) {
        }
        // Reached only when a conversion throws; any parse error reads as false.
        return false;
    }

    private static String getJsonString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Numbers and booleans come back in string form, for example 5 becomes "5". An object or
        // array value makes getAsString throw, and the caller must catch that.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public static DataFromServer removeGroupAdmins(String gid, String ownerUid, ArrayList<String> adminUids) {
        // Same payload as setGroupAdmins, told apart only by action id 33 against 32. A null list
        // is sent as an empty JSON array, so admin_user_uids is always a real array.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(33)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("g_id", gid)
                        .p("owner_uid", ownerUid)
                        .p("admin_user_uids", adminUids == null ? new ArrayList<>() : adminUids))));
    }

    public static DataFromServer setGroupAdmins(String gid, String ownerUid, ArrayList<String> adminUids) {
        // adminUids goes in as a list, so Gson writes it as a nested JSON array, unlike members in
        // createGroup, which is sent as a string.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(32)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("g_id", gid)
                        .p("owner_uid", ownerUid)
                        .p("admin_user_uids", adminUids == null ? new ArrayList<>() : adminUids))));
    }

    // ====== 群禁言 ======
    public static DataFromServer muteGroupUsers(String gid, String ownerUid, ArrayList<String> muteUserUids) {
        // A null list becomes an empty array, so mute_user_uids is always present as an array.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(28)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("g_id", gid)
                        .p("owner_uid", ownerUid)
                        .p("mute_user_uids", muteUserUids == null ? new ArrayList<>() : muteUserUids))));
    }

    public static DataFromServer setGroupMuteAll(String gid, String ownerUid, boolean muteAll) {
        // muteAll is written as a JSON boolean, not as "1" or "0".
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(27)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("g_id", gid)
                        .p("owner_uid", ownerUid)
                        .p("mute_all", muteAll))));
    }

    public static DataFromServer unmuteGroupUsers(String gid, String ownerUid, ArrayList<String> unmuteUserUids) {
        // Mirrors muteGroupUsers under action id 29, with the key unmute_user_uids.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(29)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("g_id", gid)
                        .p("owner_uid", ownerUid)
                        .p("unmute_user_uids", unmuteUserUids == null ? new ArrayList<>() : unmuteUserUids))));
    }

    public static boolean isSuccessResult(DataFromServer result) {
        // Success needs both the transport flag and a return value whose string form is exactly
        // "1". Integer 1 or "1" pass, while "1.0", 0 and null, which String.valueOf turns into
        // "null", fail.
        return result != null && result.isSuccess() && "1".equals(String.valueOf(result.getReturnValue()));
    }

    // ====== 群邀请设置 ======
    public static DataFromServer setGroupInviteSettings(String gid, String ownerUid, int allowFlag, int joinFlag) {
        // Both flags go out as JSON numbers, exactly as the caller passes them, with no range
        // check.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(30)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("g_id", gid)
                        .p("owner_uid", ownerUid)
                        .p("g_allow_member_invite", allowFlag)
                        .p("g_invite_join_type", joinFlag))));
    }

    // ====== 群邀请请求处理 ======
    public static ArrayList<GroupInviteRequestRow> parseGroupInviteRequests(String responseJson) {
        ArrayList<GroupInviteRequestRow> requests = new ArrayList<>();
        // Null, blank and the literal "[]", after trimming, return the empty list without calling
        // Gson. "[ ]" with an inner space still goes through Gson and also comes back empty.
        if (responseJson == null || responseJson.trim().isEmpty() || "[]".equals(responseJson.trim())) {
            return requests;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // GroupInviteRequestRow objects instead of maps.
            ArrayList<GroupInviteRequestRow> list = new Gson().fromJson(
                    responseJson, new TypeToken<ArrayList<GroupInviteRequestRow>>() {
                    }.getType());
            // Gson returns null for input that holds no JSON value; in that case, and on a parse
            // error, the fresh empty list is returned.
            if (list != null) {
                return list;
            }
        } catch (Exception ignored) {
        }
        return requests;
    }

    public static DataFromServer handleGroupRequest(int id, String oprUid, int decision) {
        // request_id and decision are sent as JSON numbers; the meaning of each decision value is
        // set by the server.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(35)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("request_id", id)
                        .p("opr_uid", oprUid)
                        .p("decision", decision))));
    }

    // ====== 群所有权转让 ======
    public static DataFromServer transferGroupOwner(String oldOwnerUid, String newOwnerUid, String newOwnerNickname, String gid) {
        // The new owner's nickname travels with the uids, so the server gets it from this request.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(25)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("old_owner_uid", oldOwnerUid)
                        .p("new_owner_uid", newOwnerUid)
                        .p("new_owner_nickname", newOwnerNickname)
                        .p("g_id", gid))));
    }

    // ====== 申请入群 ======
    public static DataFromServer postGroupRequest(String requestData) {
        // requestData is sent as given, so the caller must supply the JSON. Note dispatch id 25
        // here against 24 for most group writes.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(25).setActionId(7)
                .setNewData(requestData));
    }

    // ====== 邀请成员入群 ======
    public static DataFromServer inviteGroupMembers(String srcFrom, String invUid, String invNick, String gid, ArrayList<String> members) {
        // members is serialised twice. The inner toJson makes a string, so the outer JSON holds,
        // for example, "members":"[\"a\",\"b\"]" rather than an array. A null list becomes the
        // string "null".
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1016)
                .setJobDispatchId(24).setActionId(24)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("src_from", srcFrom)
                        .p("invite_uid", invUid)
                        .p("invite_nickname", invNick)
                        .p("invite_to_gid", gid)
                        .p("members", new Gson().toJson(members)))));
    }

    // ====== 群数据 ======
    public static ArrayList<GroupEntity> parseGroupList(String grouplistFromServer) {
        // Unlike parseGroupAdmins, malformed JSON is not caught here; Gson's exception reaches the
        // caller. Null or empty input gives null, not an empty list.
        return new Gson().fromJson(grouplistFromServer,
                new TypeToken<ArrayList<GroupEntity>>() {
                }.getType());
    }

    public static GroupEntity parseGroupEntity(String returnChatGroup) {
        // "0" is checked first and returned as null, so callers must null-check the result. Any
        // other text goes straight to Gson.
        if ("0".equals(returnChatGroup)) {
            return null;
        }
        return new Gson().fromJson(returnChatGroup, GroupEntity.class);
    }

    public static GroupEntity parseGroupDetail(String result) {
        // Has no "0" check; the text is handed to Gson unchanged.
        return new Gson().fromJson(result, GroupEntity.class);
    }

    public static ArrayList<GroupMemberEntity> parseGroupMemberList(String responseJson) {
        // Parse errors propagate, and null input returns null.
        return new Gson().fromJson(responseJson,
                new TypeToken<ArrayList<GroupMemberEntity>>() {
                }.getType());
    }

    public static DataFromServer queryGroupMutedMembers(String postdata) {
        // postdata is sent as given, so the caller builds the query JSON.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(25).setActionId(22)
                .setNewData(postdata));
    }

    public static DataFromServer postGroupData(String postdata) {
        // postdata is sent unchanged under action id 9 of dispatch 25.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(25).setActionId(9)
                .setNewData(postdata));
    }

    public static DataFromServer createGroup(String ownerUid, String ownerNickname, ArrayList<String> members) {
        // members uses the same double serialisation as inviteGroupMembers. The owner is passed
        // separately from the list.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(24).setActionId(7)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("owner_uid", ownerUid)
                        .p("owner_nickname", ownerNickname)
                        .p("members", new Gson().toJson(members)))));
    }

    public static DataFromServer quitGroup(String ownerUid, String ownerNickname, String gid) {
        // The uid and nickname sent are those of the member who is leaving, under owner_* keys.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(24).setActionId(26)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("owner_uid", ownerUid)
                        .p("owner_nickname", ownerNickname)
                        .p("g_id", gid))));
    }

    public static DataFromServer updateGroupName(String groupName, String gid, String modifyUid, String modifyNickname) {
        // The group id key here is gid, while several other group calls use g_id. The key must
        // match what each action expects.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(24).setActionId(8)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("group_name", groupName)
                        .p("gid", gid)
                        .p("modify_by_uid", modifyUid)
                        .p("modify_by_nickname", modifyNickname))));
    }

    public static DataFromServer updateGroupNotice(String groupnotice, String modifyUid, String gid) {
        // The notice text is sent as given; an empty string is passed on unchanged.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(24).setActionId(22)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("g_notice", groupnotice)
                        .p("g_notice_updateuid", modifyUid)
                        .p("g_id", gid))));
    }

    public static DataFromServer updateGroupNickname(String nickname_ingroup, String gid, String uid) {
        // Sets the caller's nickname in one group; the group is keyed as gid.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(24).setActionId(9)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("nickname_ingroup", nickname_ingroup)
                        .p("gid", gid)
                        .p("user_uid", uid))));
    }

    public static DataFromServer deleteGroupMembers(String delOprUid, String delOprName, String gid, ArrayList<String> members) {
        // members is double-serialised like createGroup, and the operator's uid and nickname are
        // sent alongside it.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(24).setActionId(23)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("del_opr_uid", delOprUid)
                        .p("del_opr_nickname", delOprName)
                        .p("gid", gid)
                        .p("members", new Gson().toJson(members)))));
    }

    public static DataFromServer queryGroupInviteRequests(String userid) {
        // The reply is meant for parseGroupInviteRequests.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(25).setActionId(34)
                .setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", userid))));
    }

    public static DataFromServer queryGroupList(String userid) {
        // The reply is meant for parseGroupList.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(25).setActionId(10)
                .setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", userid))));
    }

    public static DataFromServer queryGroupInfo(String gid) {
        // The single id is sent under g_id.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(25).setActionId(36)
                .setNewData(new Gson().toJson(RestHashMap.n().p("g_id", gid))));
    }

    public static DataFromServer queryGroupMyInfo(String gid, String user_uid) {
        // The uid is sent under my_user_id, not user_uid.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(25).setActionId(8)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("gid", gid)
                        .p("my_user_id", user_uid))));
    }

    public static DataFromServer queryGroupMemberState(String gid, String userUid) {
        // A null uid is sent as an empty string, so the user_uid key is always present.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1016)
                .setJobDispatchId(25).setActionId(31)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("gid", gid)
                        .p("user_uid", userUid == null ? "" : userUid))));
    }

    // ====== 原始数据请求 ======

    public static DataFromServer postRawData(String rawData) {
        // Only the processor id is set; no job dispatch or action id is added, and rawData is sent
        // unchanged.
        return sendAndCheckToken(DataFromClient.n().setProcessorId(1010).setNewData(rawData));
    }

    public static DataFromServer postRawFriendData(String rawData) {
        // rawData is sent unchanged, so the caller must build the full JSON.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(2).setActionId(7)
                .setNewData(rawData));
    }

    // ====== 用户资源 ======

    public static DataFromServer queryUserInfo(String user_uid) {
        // Action ids 7, 8, 9 and 22 under dispatch 10 tell apart the user-resource calls in this
        // section.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(10)
                .setActionId(8)
                .setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", user_uid))));
    }

    public static DataFromServer queryUserResource(String user_uid, int resourcetype) {
        // res_type goes as a JSON number.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(10)
                .setActionId(9)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("user_uid", user_uid)
                        .p("res_type", resourcetype))));
    }

    public static DataFromServer reportResourceFile(String resource_id, String filename, String resourcetype) {
        // This call uses camelCase keys, and resType is sent as a string, unlike the numeric
        // res_type in queryUserResource.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(10)
                .setActionId(7)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("resourceId", resource_id)
                        .p("fileName", filename)
                        .p("resType", resourcetype))));
    }

    public static DataFromServer checkFileUpload(String md5, String userUid, int fileType) {
        // The file is identified by its MD5 string together with the uploader and a numeric type.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1015)
                .setJobDispatchId(23).setActionId(7)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("file_md5", md5)
                        .p("user_uid", userUid)
                        .p("file_type", fileType))));
    }

    public static DataFromServer queryUserGifts(String user_uid) {
        // Uses the gift processor, 1012, rather than the user processor, even though it sits among
        // the user-resource calls.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1012)
                .setJobDispatchId(21).setActionId(7)
                .setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", user_uid))));
    }

    public static DataFromServer queryUserExtra(String user_uid) {
        // Sends the same single-key payload as queryUserInfo, under action id 22.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(10)
                .setActionId(22)
                .setNewData(new Gson().toJson(RestHashMap.n().p("user_uid", user_uid))));
    }

    // ====== 用户与好友 ======

    public static DataFromServer updateUserProfile(String nickName, String user_sex, String uid_client) {
        // Profile fields go out under nickName, sex and uid; user_sex is passed through as a
        // string.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(1)
                .setActionId(8)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("nickName", nickName)
                        .p("sex", user_sex)
                        .p("uid", uid_client))));
    }

    public static DataFromServer updateUserDesc(String user_desc, String uid_client) {
        // Only the description and uid are sent, so other profile fields are left out of this
        // request.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(1)
                .setActionId(24)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("uid", uid_client)
                        .p("user_desc", user_desc))));
    }

    public static DataFromServer updateWhatsUp(String whatsUp, String uid_client) {
        // Same payload shape as updateUserDesc, under action id 22 and the key whats_up.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(1)
                .setActionId(22)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("uid", uid_client)
                        .p("whats_up", whatsUp))));
    }

    public static DataFromServer changePassword(String old_password, String new_password, String uid_client) {
        // Both passwords are put into the payload exactly as passed; nothing here hashes or checks
        // them.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(1)
                .setActionId(9)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("uid", uid_client)
                        .p("old_psw", old_password)
                        .p("psw", new_password))));
    }

    public static DataFromServer queryFriendRelation(String localUid, String friendUid) {
        // A plain HashMap is built here instead of a RestHashMap chain; Gson still turns it into a
        // flat JSON object with both keys.
        HashMap<String, String> params = new HashMap<>();
        params.put("local_uid", localUid);
        params.put("friend_uid", friendUid);
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(5).setActionId(7)
                .setNewData(new Gson().toJson(params)));
    }

    public static DataFromServer postNoResponse(String data) {
        DataFromClient dataFromClient = DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(3).setActionId(9)
                .setNewData(data);
        // setDoInput(false) is called before sendAndCheckToken, so the flag is already on the
        // request when it is sent.
        dataFromClient.setDoInput(false);
        return sendAndCheckToken(dataFromClient);
    }

    public static DataFromServer sendFriendMail(String to, String nickname, String self_mail, String self_uid) {
        DataFromClient dataFromClient = DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(3).setActionId(7)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("receiver_mail", to)
                        .p("local_nickname", nickname)
                        .p("local_mail", self_mail)
                        .p("local_uid", self_uid)));
        // Same as postNoResponse: the input flag is switched off before sending.
        dataFromClient.setDoInput(false);
        return sendAndCheckToken(dataFromClient);
    }

    public static DataFromServer sendFriendMailInvite(boolean isEmail, String account, String self_uid) {
        // The local user info is read twice; when it is null, my_uid gets null instead of
        // throwing.
        String myUid = MyApplication.getInstance().getClientManager().getLocalUserInfo() != null
                ? MyApplication.getInstance().getClientManager().getLocalUserInfo().getUser_uid()
                : null;
        // use_mail is the string "1" or "0". The self_uid argument goes under friend_uid, and the
        // local user's uid goes under my_uid.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(3).setActionId(8)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("use_mail", isEmail ? "1" : "0")
                        .p("friend_mail", account)
                        .p("friend_uid", self_uid)
                        .p("my_uid", myUid))));
    }

    public static DataFromServer postFriendRequest(String data) {
        // data is sent unchanged under dispatch 4, action 7.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(4).setActionId(7)
                .setNewData(data));
    }

    public static DataFromServer addFriend(String receiver_account_name, String receiver_mobile_num,
                                           String more_description, String uid, String friend_user_uid) {
        // receiver_account_name is sent under remark, and the other arguments map to mobile_num,
        // more_desc, user_uid and friend_user_uid.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(2).setActionId(8)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("remark", receiver_account_name)
                        .p("mobile_num", receiver_mobile_num)
                        .p("more_desc", more_description)
                        .p("user_uid", uid)
                        .p("friend_user_uid", friend_user_uid))));
    }

    public static DataFromServer logoutUser(LogoutInfo logoutinfo) {
        // This uses fastjson's JSON.toJSONString, not Gson, so field naming follows fastjson's
        // rules for LogoutInfo. Only a processor id is set.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(-2)
                .setNewData(JSON.toJSONString(logoutinfo)));
    }

    public static DataFromServer loginUser(LoginInfo2 logininfo) {
        // Like logoutUser, login is serialised with fastjson and carries no dispatch or action id.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1009)
                .setNewData(JSON.toJSONString(logininfo)));
    }

    public static DataFromServer registerUser(UserRegisterDTO user) {
        // Registration serialises the whole UserRegisterDTO with Gson, not a key-value map.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(1).setActionId(7)
                .setNewData(new Gson().toJson(user)));
    }

    public static DataFromServer sendSmsCode(String mobileNum) {
        // biz_type is always the string "1" for this call.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(1).setActionId(27)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("phone_num", mobileNum)
                        .p("biz_type", "1"))));
    }

    public static DataFromServer queryFriendProfile(String uid, String from_user_uid) {
        // include_fp is always sent as "1".
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(4).setActionId(8)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("user_uid", uid)
                        .p("from_user_uid", from_user_uid)
                        .p("include_fp", "1"))));
    }

    public static DataFromServer queryNearbyUsers(String userUid, String gender, String onlineOnly) {
        // Both filters go out as strings given by the caller; nothing here checks their values.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1008)
                .setJobDispatchId(3).setActionId(23)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("local_uid", userUid)
                        .p("sex_condition", gender)
                        .p("online_condition", onlineOnly))));
    }

    // ====== 系统配置 ======

    public static void applyConfigJson(String rawConfigJson) {
        // Null or empty input returns at once and leaves every AppConstants value unchanged.
        if (rawConfigJson == null || rawConfigJson.isEmpty()) return;
        try {
            // Malformed JSON throws here, and the catch below swallows it, so no setting changes.
            JSONObject json = JSON.parseObject(rawConfigJson);
            // Each key is guarded by containsKey, so an absent key keeps the current value instead
            // of resetting it.
            if (json.containsKey("CHATTING_MESSAGE_CAN_BE_REVOKE_TIME")) {
                AppConstants.chattingMessageRevokeTime = json.getIntValue("CHATTING_MESSAGE_CAN_BE_REVOKE_TIME");
            }
            if (json.containsKey("REGISTER_INVITE_CODE_REQUIRED")) {
                Object value = json.get("REGISTER_INVITE_CODE_REQUIRED");
                // A JSON boolean is used directly. Anything else is true only if its text equals
                // "true" ignoring case, so "TRUE" gives true, while 1 and null, which becomes
                // "null", give false.
                AppConstants.registerInviteCodeRequired = value instanceof Boolean
                        ? (Boolean) value
                        : "true".equalsIgnoreCase(String.valueOf(value));
            }
            if (json.containsKey("REGISTER_SMS_VERIFY_ENABLED")) {
                Object value = json.get("REGISTER_SMS_VERIFY_ENABLED");
                // Same rule as the invite-code flag.
                AppConstants.registerSmsVerifyEnabled = value instanceof Boolean
                        ? (Boolean) value
                        : "true".equalsIgnoreCase(String.valueOf(value));
            }
        } catch (Exception ignore) {
        }
    }

    public static DataFromServer querySystemConfig() {
        // The payload is the literal empty object "{}", and no dispatch or action id is set.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1018)
                .setNewData("{}"));
    }

    // ====== 礼物 ======

    public static DataFromServer fetchGiftList() {
        // No payload is set at all, only routing ids.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1012)
                .setJobDispatchId(21).setActionId(24));
    }

    public static DataFromServer sendGift(String srcUid, String destUid, String giftIdent) {
        // giftIdent is sent as a string under gift_ident.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1012)
                .setJobDispatchId(21).setActionId(8)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("src_uid", srcUid)
                        .p("dest_uid", destUid)
                        .p("gift_ident", giftIdent))));
    }

    public static DataFromServer queryGiftSource(String destUid) {
        // The destUid argument is sent under the key src_uid.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1012)
                .setJobDispatchId(21).setActionId(9)
                .setNewData(new Gson().toJson(RestHashMap.n().p("src_uid", destUid))));
    }

    public static DataFromServer queryGifStatus(String destUid, String giftIdent) {
        // The key spelling is gif_ident here, unlike gift_ident in sendGift.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1012)
                .setJobDispatchId(21).setActionId(22)
                .setNewData(new Gson().toJson(RestHashMap.n()
                        .p("local_uid", destUid)
                        .p("gif_ident", giftIdent))));
    }

    public static DataFromServer queryLocalGifts(String localUid) {
        // Same single-key shape as queryGiftSource, but keyed local_uid, under action id 23.
        return sendAndCheckToken(DataFromClient.n()
                .setProcessorId(1012)
                .setJobDispatchId(21).setActionId(23)
                .setNewData(new Gson().toJson(RestHashMap.n().p("local_uid", localUid))));
    }

    // ====== 解析方法 ======

    public static ArrayList<UserEntity> parseContactList(String result) {
        // Gson exceptions on malformed input reach the caller, and null input yields null.
        return new Gson().fromJson(result,
                new TypeToken<ArrayList<UserEntity>>() {
                }.getType());
    }

    public static ArrayList<UserEntity> parseUserList(String result) {
        // Same parse as parseContactList, into a UserEntity list.
        return new Gson().fromJson(result,
                new TypeToken<ArrayList<UserEntity>>() {
                }.getType());
    }

    public static ArrayList<UserEntity> parseUserDetailList(String responseJson) {
        // Same parse as parseContactList.
        return new Gson().fromJson(responseJson,
                new TypeToken<ArrayList<UserEntity>>() {
                }.getType());
    }

    public static ArrayList<OfflineMsgDTO> parseOfflineMessages(String result) {
        // Parse errors propagate, as in the other Gson list parsers.
        return new Gson().fromJson(result,
                new TypeToken<ArrayList<OfflineMsgDTO>>() {
                }.getType());
    }

    public static UserEntity parseUserInfo(String userFromServer) {
        // Returns null for null input, and throws on malformed JSON.
        return new Gson().fromJson(userFromServer, UserEntity.class);
    }

    public static GiftProcessResult parseGiftResult(String responseJson) {
        // Parse errors propagate to the caller.
        return new Gson().fromJson(responseJson, GiftProcessResult.class);
    }

    public static UserEntity parseUserEntity(String responseJson) {
        // Same parse as parseUserInfo.
        return new Gson().fromJson(responseJson, UserEntity.class);
    }

    public static AutoUpdateInfoFromServer parseAutoUpdateInfo(String responseContent) {
        // Parse errors propagate to the caller.
        return new Gson().fromJson(responseContent, AutoUpdateInfoFromServer.class);
    }

    public static JSONObject parseJsonObject(String jsonFromServer) {
        // Unlike the Gson parsers, this returns a fastjson JSONObject for dynamic field access.
        return JSON.parseObject(jsonFromServer);
    }

    public static String parseNewUid(String responseJson) {
        // new_uid is read as a string and is null when the key is missing.
        JSONObject json = JSON.parseObject(responseJson);
        return json.getString("new_uid");
    }

    // ====== 发送请求并检查 token ======

    private static DataFromServer sendAndCheckToken(DataFromClient dataFromClient) {
        // Every request method above goes through this line, so any change to sending or token
        // handling affects all of them.
        DataFromServer ret = RpcClientHolder.getInstance().getRpc().request(dataFromClient);
        // Successful replies skip the check entirely.
        if (!ret.isSuccess()) {
            // code 为 1 表示 token 已失效
            if (ret.getCode() == 1) {
                // The alert uses the application instance as its context, so no Activity is
                // needed. Unsuccessful replies with any other code get no dialog here.
                DialogUtils.showAlertDialog(MyApplication.getInstance(),
                        MyApplication.getInstance().getString(R.string.token_invalid_title),
                        MyApplication.getInstance().getString(R.string.token_invalid_content_for_http));
            }
        }
        // The reply is returned unchanged even after the alert, so callers still have to check
        // isSuccess themselves.
        return ret;
    }
}
