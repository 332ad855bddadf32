package session;

import com.selsatec.android.ArrayListObservable;
import com.evaserver.chat.http.logic.dto.UserEntity;

import java.util.ArrayList;
import java.util.Observer;

/**
 * 好友列表（花名册）的内存缓存。
 * The roster lives in an ArrayListObservable whose data list holds UserEntity objects. At most one
 * change observer is registered on it.
 */
public class FriendsListProvider {
    private final ArrayListObservable rosterData = new ArrayListObservable();

    /**
     * Never null.
     */
    public ArrayListObservable getRosterData() {
        return rosterData;
    }

    /**
     * Replaces the previous observer; null only removes it.
     */
    public void setFriendsListChangeObserver(Observer observer) {
        rosterData.deleteObservers();
        if (observer != null) {
            rosterData.addObserver(observer);
        }
    }

    /**
     * Replaces the roster and notifies the observer.
     */
    public void setRoster(ArrayList<UserEntity> roster) {
        rosterData.setDataList(roster);
    }

    void clear() {
        rosterData.setDataList(new ArrayList<UserEntity>());
    }
}
