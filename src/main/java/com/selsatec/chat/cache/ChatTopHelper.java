package com.selsatec.chat.cache;

import android.content.Context;

import com.selsatec.chat.MyApplication;

import session.ConversationsProvider;

/**
 * 会话置顶的设置。
 */
public abstract class ChatTopHelper {

    /**
     * Pins or unpins the conversation (chatType 9 = a group). Pinning creates the conversation
     * with this name if there is none yet; unpinning a missing one does nothing.
     */
    public static void setChatTop(Context context, boolean top, int chatType, String id, String name) {
        ConversationsProvider provider = MyApplication.getInstance().getClientManager().getConversationsProvider();
        if (top) {
            provider.obtainConversation(chatType, id, name).setTop(true);
        } else {
            ConversationsProvider.Conversation c = provider.getConversation(chatType, id);
            if (c != null) {
                c.setTop(false);
            }
        }
    }
}
