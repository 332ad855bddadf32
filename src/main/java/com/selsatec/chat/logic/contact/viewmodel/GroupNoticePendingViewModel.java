/*
 * Counts the pending group-join requests for the logged-in user. reloadPendingCount reads the
 * local user, queries the server on a new thread and parses the rows. It counts the rows whose
 * trimmed status is "0" and posts that count. getPendingCount returns the last value set, or 0
 * before any.
 */
package com.selsatec.chat.logic.contact.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.contact.model.GroupInviteRequestRow;
import com.selsatec.chat.network.http.HttpRestHelper;

import java.util.List;

/**
 * “群通知”待处理数（status 为 "0" 的入群请求）的 ViewModel。
 */
public class GroupNoticePendingViewModel extends ViewModel {

    private final MutableLiveData<Integer> pendingCountLiveData = new MutableLiveData<>();

    public LiveData<Integer> getPendingCountLiveData() {
        return pendingCountLiveData;
    }

    /**
     * 当前的待处理数，还没有加载过时为 0。
     */
    public int getPendingCount() {
        Integer count = pendingCountLiveData.getValue();
        return count == null ? 0 : count;
    }

    /**
     * 在后台线程向服务端查询入群请求并统计待处理的条数。未登录或请求失败时保持原值。
     */
    public void reloadPendingCount() {
        final UserEntity user = MyApplication.getInstance().getClientManager().getLocalUserInfo();
        // Without a uid there is nothing to query, so the old count stays and no thread starts.
        if (user == null || user.getUser_uid() == null) {
            return;
        }
        // Each call starts its own thread. Overlapping calls post in whatever order their requests
        // finish.
        new Thread(() -> {
            DataFromServer dfs = HttpRestHelper.queryGroupInviteRequests(user.getUser_uid());
            if (dfs == null || !dfs.isSuccess()) {
                return;
            }
            Object rv = dfs.getReturnValue();
            // A null return value is passed on as null rather than as the text "null". The loop
            // below needs parseGroupInviteRequests to return a non-null list.
            List<GroupInviteRequestRow> rows = HttpRestHelper.parseGroupInviteRequests(rv == null ? null : String.valueOf(rv));
            int pending = 0;
            for (GroupInviteRequestRow row : rows) {
                // A null row or null status is skipped. Example: statuses "0", "1" and " 0" give a
                // count of 2, because the status is trimmed before the comparison.
                if (row != null && row.status != null && "0".equals(row.status.trim())) {
                    pending++;
                }
            }
            pendingCountLiveData.postValue(pending);
        }, "GroupNoticePendingViewModel.reloadPendingCount").start();
    }
}
