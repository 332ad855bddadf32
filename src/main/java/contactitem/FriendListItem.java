/*
 * One contact row. The friend and the index letter are fixed at construction, while the section
 * heading and whether to show it are set afterwards by the list builder, so a new item shows no
 * heading until it is marked.
 */
package contactitem;

import com.evaserver.chat.http.logic.dto.UserEntity;

/**
 * 通讯录中的一个好友行。
 * <p>
 * indexLetter 是 "A"-"Z" 或 "#"；category 是分组标题，只在 showCategory 为 true 的行（每个字母的第一行）显示。
 */
public class FriendListItem {

    private final UserEntity friend;
    private final String indexLetter;
    private String category;
    /**
     * Starts false. Only the marking pass in reloadFriendsData sets it to true, and only for the
     * first row of each letter.
     */
    private boolean showCategory = false;

    public FriendListItem(UserEntity friend, String indexLetter) {
        this.friend = friend;
        this.indexLetter = indexLetter;
    }

    public UserEntity getFriend() {
        return friend;
    }

    public String getIndexLetter() {
        return indexLetter;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isShowCategory() {
        return showCategory;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }
}
