package messaging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selsatec.chat.MyApplication;
import com.evaserver.chat.http.logic.dto.GroupEntity;

import session.ChatSession;
import session.ConversationsProvider;

import java.util.List;
import java.util.Observer;

/**
 * 消息发送。There is no IM channel in this part of the app: a sent message goes into the local
 * conversation.
 */
public abstract class MessageSender {

    /**
     * Puts a text message into the group's local conversation (chat type 9, created with the
     * cached group's name if needed), then calls callback.update(null, Boolean.TRUE) on the UI
     * thread: the message was sent.
     *
     * @param chatType the sender's chat type for a group chat (2 at the caller)
     * @param reserved1 null at every caller
     * @param reserved2 null at every caller
     * @param atUids    the uids mentioned with @; "0" means everyone. Only carried in the text here
     * @param callback  may be null
     */
    public static void sendGroupMessage(Context context, int chatType, String gid, Object reserved1,
                                        String content, Object reserved2, List<String> atUids,
                                        Observer callback) {
        ChatSession session = MyApplication.getInstance().getClientManager();
        GroupEntity group = session.getGroupsProvider().getGroupInfoByGid(gid);
        session.getConversationsProvider()
                .obtainConversation(ConversationsProvider.CHAT_TYPE_GROUP, gid, group != null ? group.getG_name() : null)
                .getMessages().add(content);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.update(null, Boolean.TRUE));
        }
    }
}
