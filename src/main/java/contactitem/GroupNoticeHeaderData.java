/*
 * Carries the pending join-request count for the group-notice header row, set once when the row is
 * built.
 */
package contactitem;

/**
 * “群通知”头部行的数据：待处理的入群请求数。
 */
public class GroupNoticeHeaderData extends HeaderItemData {

    private final int pendingCount;

    public GroupNoticeHeaderData(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }
}
