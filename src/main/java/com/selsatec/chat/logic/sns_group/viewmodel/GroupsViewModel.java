/*
 * Loads the current user's groups from the server on a background thread, stores each group in the
 * shared groups provider, then posts the list. Every failure path posts null instead, so observers
 * must treat null as "keep the old list".
 */
package com.selsatec.chat.logic.sns_group.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.UserEntity;
import com.evaserver.framework.dto.DataFromServer;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.network.http.HttpRestHelper;

import java.util.ArrayList;

import session.GroupsProvider;

/**
 * 「群聊」列表的 ViewModel：从服务端加载当前用户的群，并写入群 provider 供其他页面使用。
 */
public class GroupsViewModel extends ViewModel {

    private final MutableLiveData<ArrayList<GroupEntity>> groupsLiveData = new MutableLiveData<>();

    public MutableLiveData<ArrayList<GroupEntity>> getGroupsLiveData() {
        return groupsLiveData;
    }

    /**
     * 在后台线程加载群列表，成功时 post 列表，未登录或失败时 post null（界面保留旧数据，只收起进度条）。
     */
    public void loadGroups() {
        final UserEntity user = MyApplication.getInstance().getClientManager().getLocalUserInfo();
        new Thread(() -> {
            // The login check runs inside the thread, so a call made while logged out still posts
            // null and observers still get an answer.
            if (user == null || user.getUser_uid() == null) {
                groupsLiveData.postValue(null);
                return;
            }
            DataFromServer dfs = HttpRestHelper.queryGroupList(user.getUser_uid());
            // getReturnValue is read only when dfs is non-null. A success that carries no return
            // value counts as a failure.
            Object rv = dfs == null ? null : dfs.getReturnValue();
            if (dfs == null || !dfs.isSuccess() || rv == null) {
                groupsLiveData.postValue(null);
                return;
            }
            ArrayList<GroupEntity> list = HttpRestHelper.parseGroupList(String.valueOf(rv));
            // An unparsable answer also posts null, and the provider is left untouched.
            if (list == null) {
                groupsLiveData.postValue(null);
                return;
            }

            // 新的群插入，已缓存的群替换为最新数据
            GroupsProvider provider = MyApplication.getInstance().getClientManager().getGroupsProvider();
            // The provider is filled before the list is posted, so observers see a provider that
            // already holds every listed group. This loop removes nothing, so a group absent from
            // this answer stays in the provider.
            for (GroupEntity ge : list) {
                provider.putGroup(ge);
            }

            groupsLiveData.postValue(list);
        }, "GroupsViewModel.loadGroups").start();
    }
}
