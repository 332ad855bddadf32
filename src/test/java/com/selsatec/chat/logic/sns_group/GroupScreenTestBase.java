package com.selsatec.chat.logic.sns_group;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Parcel;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.sns_group.viewmodel.GroupsViewModel;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import session.ChatSession;
import testsupport.ServerTestBase;

/** Helpers for the group screens' tests: the groups cache, the server's view of a group, dialogs, toasts. */
abstract class GroupScreenTestBase extends ServerTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ChatSession session() {
        return MyApplication.getInstance().getClientManager();
    }

    /** Fills the groups cache as the groups list does, and gives back the cached group. */
    static GroupEntity loadGroup(String gid) {
        session().getGroupsProvider().remove(session().getGroupsProvider().indexOf(gid), false);
        new GroupsViewModel().loadGroups();
        waitUntil(() -> cached(gid) != null);
        return cached(gid);
    }

    static GroupEntity cached(String gid) {
        return session().getGroupsProvider().getGroupInfoByGid(gid);
    }

    /** The group as the server now has it, seen by the signed-in user. */
    static GroupEntity serverGroup(String gid) {
        String uid = session().getLocalUserInfo().getUser_uid();
        List<GroupEntity> groups = HttpRestHelper.parseGroupList(
                (String) HttpRestHelper.queryGroupList(uid).getReturnValue());
        return groups.stream().filter(g -> gid.equals(g.getG_id())).findFirst().orElse(null);
    }

    /** The intent as another activity receives it from the system: extras are copies. */
    static Intent delivered(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Waits until no progress dialog (screen load or AsyncRequest) is showing. */
    static void settle() {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The latest shown dialog that is not a progress dialog. */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
