/*
 * Keeps two on/off switches per signed-in user and per group in one private SharedPreferences
 * file. Every getter and setter builds its key through key(), so a value written under one user is
 * never read back under another. A read gives true until a value has been written.
 */
package app.intents;

import android.content.Context;
import android.content.SharedPreferences;

import com.selsatec.chat.MyApplication;
import com.evaserver.chat.http.logic.dto.UserEntity;

/**
 * 本机保存的、每个用户在每个群里的个人设置（SharedPreferences，按本地用户uid+群id区分）：
 * 群消息提示开关（默认开）、显示群成员昵称开关（默认开）。
 */
public abstract class GroupMembership {
    private static final String PREFS_NAME = "group_membership";
    private static final String KEY_MSG_PROMPT = "msg_prompt";
    private static final String KEY_SHOW_NICKNAME = "show_nickname";

    public static boolean isMsgPromptEnabled(Context context, String gid) {
        return prefs(context).getBoolean(key(gid, KEY_MSG_PROMPT), true);
    }

    public static void setMsgPromptEnabled(Context context, boolean enabled, String gid) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next read already sees the new value.
        prefs(context).edit().putBoolean(key(gid, KEY_MSG_PROMPT), enabled).apply();
    }

    public static boolean isShowNickname(Context context, String gid) {
        return prefs(context).getBoolean(key(gid, KEY_SHOW_NICKNAME), true);
    }

    public static void setShowNickname(Context context, boolean show, String gid) {
        prefs(context).edit().putBoolean(key(gid, KEY_SHOW_NICKNAME), show).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // "<local uid>_<gid>_<setting>"; with nobody signed in the uid part is empty.
    private static String key(String gid, String setting) {
        UserEntity user = MyApplication.getInstance().getClientManager().getLocalUserInfo();
        String uid = user != null ? user.getUser_uid() : "";
        // For example, uid "u1" and gid "g7" give the key "u1_g7_msg_prompt".
        return uid + "_" + gid + "_" + setting;
    }
}
