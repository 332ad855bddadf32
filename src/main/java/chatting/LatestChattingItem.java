package chatting;

/**
 * “最近聊天”列表中的一项。
 */
public interface LatestChattingItem {
    /** 条目类型（9 = 群聊） */
    int getType();

    /** 对方的uid或群id */
    String getDataId();
}
