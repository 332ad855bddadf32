package groups;

import android.content.Context;

import com.selsatec.chat.MyApplication;

import session.ConversationsProvider;

/**
 * 群改名后，同步本地显示该群名称的地方。
 */
public abstract class GroupNameSync {

    /**
     * Renames the group's local conversation, if there is one. (The caller updates the groups
     * provider itself.)
     */
    public static void sync(Context context, String gid, String newName) {
        ConversationsProvider.Conversation c = MyApplication.getInstance().getClientManager()
                .getConversationsProvider().getConversation(ConversationsProvider.CHAT_TYPE_GROUP, gid);
        if (c != null) {
            c.setName(newName);
        }
    }
}
