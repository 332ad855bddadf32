package session;

import java.util.Observable;

/**
 * 通讯录上的未读数（角标）：群通知数和好友请求数。
 */
public class ContactUnreadHelper extends Observable {
    private volatile int groupNoticeCount = 0;

    /**
     * Stores the count; observers are told only when notify is true.
     */
    public void setGroupNoticeCount(int count, boolean notify) {
        groupNoticeCount = count;
        if (notify) {
            setChanged();
            notifyObservers();
        }
    }

    public int getGroupNoticeCount() {
        return groupNoticeCount;
    }

    /**
     * Unread friend requests. Nothing in this part of the app receives them, so it is always 0.
     */
    public int getFriendReqCount() {
        return 0;
    }

    void clear() {
        groupNoticeCount = 0;
    }
}
