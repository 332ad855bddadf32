package session;

import com.evaserver.chat.http.logic.dto.GroupEntity;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 本地用户所在群的内存缓存（有序）。
 * getGroupInfoByGid returns the cached instance itself: callers change it in place and then call
 * updateGroup. Observers are told after putGroup, updateGroup and remove(index, true).
 */
public class GroupsProvider extends Observable {
    private final ArrayList<GroupEntity> groups = new ArrayList<>();

    /**
     * The cached group with this id, or null.
     */
    public synchronized GroupEntity getGroupInfoByGid(String gid) {
        int index = indexOf(gid);
        return index == -1 ? null : groups.get(index);
    }

    /**
     * Adds a group. A group already cached under the same g_id is replaced in its place, so the
     * list never holds one group twice.
     */
    public void putGroup(GroupEntity group) {
        synchronized (this) {
            int index = indexOf(group.getG_id());
            if (index == -1) {
                groups.add(group);
            } else {
                groups.set(index, group);
            }
        }
        changed();
    }

    /**
     * Replaces the cached entry that has the same g_id. A group that is not cached is not added.
     */
    public void updateGroup(GroupEntity group) {
        synchronized (this) {
            int index = indexOf(group.getG_id());
            if (index == -1) {
                return;
            }
            groups.set(index, group);
        }
        changed();
    }

    /**
     * -1 when the group is not cached.
     */
    public synchronized int indexOf(String gid) {
        if (gid == null) {
            return -1;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (gid.equals(groups.get(i).getG_id())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An index outside the list (such as -1 from indexOf) is ignored.
     */
    public void remove(int index, boolean notify) {
        synchronized (this) {
            if (index < 0 || index >= groups.size()) {
                return;
            }
            groups.remove(index);
        }
        if (notify) {
            changed();
        }
    }

    public synchronized int size() {
        return groups.size();
    }

    synchronized void clear() {
        groups.clear();
    }

    private void changed() {
        setChanged();
        notifyObservers();
    }
}
