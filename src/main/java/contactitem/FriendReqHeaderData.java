/*
 * Holds the unread friend-request count for the new-friends header row; it is fixed at
 * construction.
 */
package contactitem;

/**
 * “新的朋友”头部行的数据：未读的好友请求数。
 */
public class FriendReqHeaderData extends HeaderItemData {

    private final int unreadCount;

    public FriendReqHeaderData(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
