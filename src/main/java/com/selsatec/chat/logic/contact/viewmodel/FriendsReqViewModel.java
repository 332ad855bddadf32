/*
 * Exposes the unread friend-request count as LiveData. reloadUnreadCountData reads the count from
 * the contact unread helper and posts it, and getUnreadReqCount returns the last value set, for
 * callers that cannot wait on an observer.
 */
package com.selsatec.chat.logic.contact.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.selsatec.chat.MyApplication;

/**
 * “新的朋友”未读请求数的 ViewModel，数据来自 ContactUnreadHelper。
 */
public class FriendsReqViewModel extends ViewModel {

    private final MutableLiveData<Integer> unreadReqCountLiveData = new MutableLiveData<>();

    public LiveData<Integer> getUnreadReqCountLiveData() {
        return unreadReqCountLiveData;
    }

    /**
     * 当前的未读数，还没有加载过时为 0。
     */
    public int getUnreadReqCount() {
        Integer count = unreadReqCountLiveData.getValue();
        // Before the first post getValue is null, and unboxing it directly would throw.
        return count == null ? 0 : count;
    }

    /**
     * 重新读取未读数并 post（从不 post null：观察者直接拆箱成 int）。
     */
    public void reloadUnreadCountData() {
        int count = MyApplication.getInstance().getClientManager().getContactUnreadHelper().getFriendReqCount();
        // postValue lets this be called from any thread. The value is set later on the main
        // thread, so getUnreadReqCount may still return the old count right after this call.
        unreadReqCountLiveData.postValue(count);
    }
}
