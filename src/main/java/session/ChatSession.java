package session;

import com.evaserver.chat.http.logic.dto.UserEntity;

/**
 * 当前登录用户的会话：登录用户信息以及各本地缓存（群、好友、用户、会话列表、未读数）。
 * Reached through MyApplication.getInstance().getClientManager(); every screen shares these
 * same provider instances.
 */
public class ChatSession {
    // Null when nobody is signed in.
    private volatile UserEntity localUserInfo = null;

    private final GroupsProvider groupsProvider = new GroupsProvider();
    private final FriendsListProvider friendsListProvider = new FriendsListProvider();
    private final UsersProvider usersProvider = new UsersProvider();
    private final ConversationsProvider conversationsProvider = new ConversationsProvider();
    private final ContactUnreadHelper contactUnreadHelper = new ContactUnreadHelper();

    public UserEntity getLocalUserInfo() {
        return localUserInfo;
    }

    public void setLocalUserInfo(UserEntity localUserInfo) {
        this.localUserInfo = localUserInfo;
    }

    /**
     * Forgets the signed-in user and empties every cache. The provider objects themselves stay
     * the same, so references that screens hold remain valid.
     */
    public void clearLogin() {
        localUserInfo = null;
        groupsProvider.clear();
        friendsListProvider.clear();
        usersProvider.clear();
        conversationsProvider.clear();
        contactUnreadHelper.clear();
    }

    public GroupsProvider getGroupsProvider() {
        return groupsProvider;
    }

    public FriendsListProvider getFriendsListProvider() {
        return friendsListProvider;
    }

    public UsersProvider getUsersProvider() {
        return usersProvider;
    }

    public ConversationsProvider getConversationsProvider() {
        return conversationsProvider;
    }

    public ContactUnreadHelper getContactUnreadHelper() {
        return contactUnreadHelper;
    }
}
