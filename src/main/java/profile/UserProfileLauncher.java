package profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;

import app.intents.ActivityIntents;
import session.ChatSession;

import java.util.ArrayList;

/**
 * 打开用户的个人资料界面（FriendInfoActivity）。
 */
public abstract class UserProfileLauncher {
    private final static String TAG = UserProfileLauncher.class.getSimpleName();

    /**
     * Opens the profile of uid. The user is taken from the session (the local user, the roster,
     * then the users cache); an unknown user is first fetched with queryUserInfo on a background
     * thread and the screen opens on the UI thread afterwards. If that fetch fails nothing opens.
     *
     * @param ignored null at every caller
     */
    public static void showUserInfo(Context context, String uid, Object ignored) {
        UserEntity user = findKnownUser(uid);
        if (user != null) {
            open(context, user);
            return;
        }
        new Thread(() -> {
            UserEntity fetched = null;
            DataFromServer dfs = HttpRestHelper.queryUserInfo(uid);
            if (dfs.isSuccess() && dfs.getReturnValue() != null) {
                try {
                    fetched = HttpRestHelper.parseUserInfo((String) dfs.getReturnValue());
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
            if (fetched != null) {
                final UserEntity u = fetched;
                new Handler(Looper.getMainLooper()).post(() -> open(context, u));
            }
        }).start();
    }

    private static UserEntity findKnownUser(String uid) {
        if (uid == null) {
            return null;
        }
        ChatSession session = MyApplication.getInstance().getClientManager();
        UserEntity me = session.getLocalUserInfo();
        if (me != null && uid.equals(me.getUser_uid())) {
            return me;
        }
        ArrayList roster = session.getFriendsListProvider().getRosterData().getDataList();
        for (Object o : roster) {
            UserEntity friend = (UserEntity) o;
            if (uid.equals(friend.getUser_uid())) {
                return friend;
            }
        }
        return session.getUsersProvider().getUser(uid);
    }

    private static void open(Context context, UserEntity user) {
        Intent intent = ActivityIntents.createFriendInfoIntent(context, user);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
