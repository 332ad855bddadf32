package com.selsatec.chat.logic.sns_friend;

import android.app.Activity;
import android.content.Context;

import com.selsatec.chat.MyApplication;

import app.intents.ActivityIntents;
import session.ConversationsProvider;

// The chat-info screen is outside this part of the app; only its two helpers below are used here.
public class ChatInfoActivity extends Activity {

    /**
     * Empties the local messages of the conversation (chatType 9 = a group). The caller asks for
     * confirmation first.
     */
    public static void clearChatHistory(Context context, int chatType, String id) {
        ConversationsProvider.Conversation c = MyApplication.getInstance().getClientManager()
                .getConversationsProvider().getConversation(chatType, id);
        if (c != null) {
            c.getMessages().clear();
        }
    }

    /**
     * History search belongs to the chat-info screen, which is outside this part of the app: this
     * opens that screen for the id (chatType is not used).
     */
    public static void openChatHistorySearch(Context context, int chatType, String id) {
        context.startActivity(ActivityIntents.createChatInfoIntent(context, id, null));
    }
}
