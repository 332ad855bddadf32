/*
 * Fetches the signed-in user's friend roster over HTTP on a worker thread and hands it to the
 * session's friends list provider, whose notification drives the list refresh.
 */
package presenter;

import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.contact.FriendListActivity;
import com.selsatec.chat.logic.contact.FriendListFragment;
import com.selsatec.chat.network.http.HttpRestHelper;

import java.util.ArrayList;

/**
 * 好友列表页的 presenter：从服务端加载好友 roster 放入好友列表 provider。
 * <p>
 * provider 会通知 FriendListFragment 注册的观察者，由它让 FriendsViewModel 重建列表；
 * 如果 roster 在观察者注册前就到了，fragment 在 onResume 里重建时也会读到它。
 */
public class FriendListPresenter {

    private final FriendListActivity activity;
    private final FriendListFragment fragment;

    public FriendListPresenter(FriendListActivity activity, FriendListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * 在后台线程加载 roster。未登录或请求失败时什么都不做。
     */
    public void init() {
        // The user is read on the calling thread before the worker starts, so the request uses the
        // uid known at the moment init() is called.
        final UserEntity user = MyApplication.getInstance().getClientManager().getLocalUserInfo();
        if (user == null || user.getUser_uid() == null) {
            return;
        }
        new Thread(() -> {
            DataFromServer dfs = HttpRestHelper.postRawFriendData(user.getUser_uid());
            if (dfs == null || !dfs.isSuccess() || dfs.getReturnValue() == null) {
                return;
            }
            // The raw return value is turned into text with String.valueOf and parsed into
            // UserEntity objects; a null parse result returns early and leaves the previous roster
            // in the provider untouched.
            ArrayList<UserEntity> roster = HttpRestHelper.parseContactList(String.valueOf(dfs.getReturnValue()));
            if (roster == null) {
                return;
            }
            MyApplication.getInstance().getClientManager().getFriendsListProvider().setRoster(roster);
        }, "FriendListPresenter.init").start();
    }
}
