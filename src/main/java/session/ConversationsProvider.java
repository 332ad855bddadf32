package session;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 本地会话列表（“最近聊天”）：每个(聊天类型, id)对应一个会话，含名称、是否置顶和消息。
 * Kept in memory only. Group conversations use chat type 9 (CHAT_TYPE_GROUP).
 */
public class ConversationsProvider {
    /** 群聊会话的聊天类型 */
    public static final int CHAT_TYPE_GROUP = 9;

    /**
     * 一个会话：名称、置顶标志，以及按时间顺序的消息文本。
     */
    public static class Conversation {
        private String name;
        private boolean top = false;
        private final ArrayList<String> messages = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isTop() {
            return top;
        }

        public void setTop(boolean top) {
            this.top = top;
        }

        /**
         * The live list: add to it or clear it directly.
         */
        public ArrayList<String> getMessages() {
            return messages;
        }
    }

    // Keyed by "chatType:id", in the order the conversations were created.
    private final LinkedHashMap<String, Conversation> conversations = new LinkedHashMap<>();

    /**
     * The conversation, or null if there is none.
     */
    public synchronized Conversation getConversation(int chatType, String id) {
        return conversations.get(key(chatType, id));
    }

    /**
     * The conversation, created with this name if there is none yet. An existing conversation
     * keeps its name.
     */
    public synchronized Conversation obtainConversation(int chatType, String id, String name) {
        Conversation c = conversations.get(key(chatType, id));
        if (c == null) {
            c = new Conversation();
            c.setName(name);
            conversations.put(key(chatType, id), c);
        }
        return c;
    }

    /**
     * Whether the conversation is pinned; false when there is none.
     */
    public synchronized boolean isTop(int chatType, String id) {
        Conversation c = getConversation(chatType, id);
        return c != null && c.isTop();
    }

    /**
     * Drops the group's conversation with its messages (after leaving or dissolving the group).
     */
    public synchronized void removeGroupConversation(String gid) {
        conversations.remove(key(CHAT_TYPE_GROUP, gid));
    }

    synchronized void clear() {
        conversations.clear();
    }

    private static String key(int chatType, String id) {
        return chatType + ":" + id;
    }
}
