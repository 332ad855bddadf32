/*
 * Builds the sorted, sectioned contact list from the roster. reloadFriendsData copies the roster
 * and turns each non-null user into a FriendListItem with an index letter. It sorts by letter and
 * then by name, marks the first row of each letter as a section start, and posts the list. This
 * class never posts to the second LiveData itself; callers reach it through its getter.
 */
package com.selsatec.chat.logic.contact.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evaserver.chat.http.logic.dto.UserEntity;
import com.selsatec.chat.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import contactitem.FriendListItem;

/**
 * 通讯录好友列表的 ViewModel，数据来自好友列表 provider 中的 roster。
 */
public class FriendsViewModel extends ViewModel {

    /** 整个列表重建后 post 新列表（从不 post null） */
    private final MutableLiveData<List<FriendListItem>> friendsDataReloadLiveData = new MutableLiveData<>();

    /** 列表中已有条目的内容（在线状态、头像等）变化时 post 任意值，界面只重绑可见行 */
    private final MutableLiveData<Boolean> friendsDataChangedLiveData = new MutableLiveData<>();

    public MutableLiveData<List<FriendListItem>> getFriendsDataReloadLiveData() {
        return friendsDataReloadLiveData;
    }

    public MutableLiveData<Boolean> getFriendsDataChangedLiveData() {
        return friendsDataChangedLiveData;
    }

    /**
     * 用 roster 重建好友列表：按索引字母排序（"#" 排最后），同一字母内按名字排序，
     * 每个字母的第一行显示分组标题。结果用 postValue 发布。
     * <p>
     * 只是内存里的排序，所以在调用线程上完成；多个线程同时重建时，这样也不会让旧列表晚于新列表发布。
     */
    public void reloadFriendsData() {
        // getDataList is used as a raw ArrayList, and the copy below treats its elements as
        // UserEntity. A null list gives an empty result.
        ArrayList roster = MyApplication.getInstance().getClientManager()
                .getFriendsListProvider().getRosterData().getDataList();
        // 复制一份，roster 被替换时不影响这里的遍历
        List<UserEntity> users = roster == null ? new ArrayList<>() : new ArrayList<UserEntity>(roster);

        List<FriendListItem> items = new ArrayList<>(users.size());
        for (UserEntity u : users) {
            // Null entries are skipped, so the sort and the name lookups never see a null friend.
            if (u != null) {
                items.add(new FriendListItem(u, getIndexLetter(getName(u))));
            }
        }

        // Example: "bob", "Alice", "张三" and "alice" sort to Alice and alice under A, then bob
        // under B, then 张三 under # last. The case-sensitive tie-break puts "Alice" before "alice"
        // because uppercase letters have lower code points.
        Collections.sort(items, (a, b) -> {
            int c = compareLetter(a.getIndexLetter(), b.getIndexLetter());
            if (c != 0) {
                return c;
            }
            String na = getName(a.getFriend());
            String nb = getName(b.getFriend());
            c = na.compareToIgnoreCase(nb);
            return c != 0 ? c : na.compareTo(nb);
        });

        // lastLetter starts as null, so the first row always shows its heading. Because the list
        // is sorted by letter, each letter's rows are contiguous, and only the first row of each
        // letter gets showCategory set to true.
        String lastLetter = null;
        for (FriendListItem item : items) {
            item.setCategory(item.getIndexLetter());
            item.setShowCategory(!item.getIndexLetter().equals(lastLetter));
            lastLetter = item.getIndexLetter();
        }

        // If several posts happen before the main thread runs, observers receive only the last
        // list.
        friendsDataReloadLiveData.postValue(items);
    }

    private static String getName(UserEntity u) {
        // A null name is treated as empty, which files the friend under #.
        String name = u.getNickNameWithRemark();
        return name == null ? "" : name;
    }

    /**
     * 名字首字符的大写形式在 A-Z 内时返回该字母，否则返回 "#"。
     */
    private static String getIndexLetter(String name) {
        // An empty name has no first character and goes under #. Digits, symbols and non-Latin
        // first characters such as 张 also fall to #.
        if (name.length() > 0) {
            char c = Character.toUpperCase(name.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    private static int compareLetter(String a, String b) {
        boolean aOther = "#".equals(a);
        boolean bOther = "#".equals(b);
        // When exactly one letter is #, that one sorts after the other. Otherwise the letters are
        // compared as plain strings, so A < B < … < Z and # equals #.
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        return a.compareTo(b);
    }
}
