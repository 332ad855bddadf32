/*
 * Caches UserEntity objects by uid in a concurrent map that is filled lazily. A lookup miss
 * returns null at once and starts a worker thread that queries the server and stores the parsed
 * user. Callers therefore see the user only on a later call.
 */
package session;

import android.util.Log;

import com.selsatec.chat.network.http.HttpRestHelper;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户信息（UserEntity）的内存缓存，按uid查找。
 */
public class UsersProvider {
    private final static String TAG = UsersProvider.class.getSimpleName();

    private final ConcurrentHashMap<String, UserEntity> users = new ConcurrentHashMap<>();

    /**
     * The cached user, or null. A miss starts a background queryUserInfo that fills the cache, so
     * a later call may find the user.
     */
    public UserEntity getUser(String uid) {
        if (uid == null) {
            return null;
        }
        UserEntity user = users.get(uid);
        if (user == null) {
            // Each miss starts its own thread, so repeated misses for one uid before the reply
            // arrives each send a separate request.
            new Thread(() -> fetchUser(uid)).start();
        }
        return user;
    }

    private void fetchUser(String uid) {
        DataFromServer dfs = HttpRestHelper.queryUserInfo(uid);
        if (dfs.isSuccess() && dfs.getReturnValue() != null) {
            try {
                UserEntity user = HttpRestHelper.parseUserInfo((String) dfs.getReturnValue());
                if (user != null) {
                    users.put(uid, user);
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    void clear() {
        users.clear();
    }
}
