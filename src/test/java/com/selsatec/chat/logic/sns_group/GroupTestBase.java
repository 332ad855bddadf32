package com.selsatec.chat.logic.sns_group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.sns_group.viewmodel.GroupsViewModel;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import presenter.FriendListPresenter;
import session.GroupsProvider;
import testsupport.ServerTestBase;

/** Group screens' tests: the app's own loads, member rows, dialogs and the server's group state. */
abstract class GroupTestBase extends ServerTestBase {

    /** Fills the groups provider as the groups screen does and returns the cached group. */
    static GroupEntity cachedGroup(String gid) {
        GroupsProvider provider = MyApplication.getInstance().getClientManager().getGroupsProvider();
        new GroupsViewModel().loadGroups();
        waitUntil(() -> provider.indexOf(gid) >= 0);
        return provider.getGroupInfoByGid(gid);
    }

    /** Fills the friend roster as the contacts screen does. */
    static void loadRoster() {
        new FriendListPresenter(null, null).init();
        waitUntil(() -> !MyApplication.getInstance().getClientManager().getFriendsListProvider()
                .getRosterData().getDataList().isEmpty());
    }

    /** Waits until no progress dialog shows and the screen is laid out. */
    static void settle(View anyView) {
        waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing())
                && !anyView.getRootView().isLayoutRequested());
    }

    /** The member rows shown in a list (both pickers use groupchat_groupmember_list_item). */
    static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.groupchat_groupmember_list_item_nameView)).getText().toString();
    }

    static List<String> names(ViewGroup list) {
        return rows(list).stream().map(GroupTestBase::name).collect(Collectors.toList());
    }

    static CheckBox box(View row) {
        return row.findViewById(R.id.groupchat_groupmember_list_item_selectCb);
    }

    /** Taps the row showing this name, then lets the list redraw. */
    static void tap(ViewGroup list, String name) {
        rows(list).stream().filter(r -> name.equals(name(r))).findFirst().get().performClick();
        settle(list);
    }

    /** Names of the rows that show a checkbox. */
    static List<String> selectable(ViewGroup list) {
        return rows(list).stream().filter(r -> box(r).getVisibility() == View.VISIBLE)
                .map(GroupTestBase::name).collect(Collectors.toList());
    }

    static List<String> checked(ViewGroup list) {
        return rows(list).stream().filter(r -> box(r).isChecked()).map(GroupTestBase::name).collect(Collectors.toList());
    }

    /** Presses OK on the alert dialog showing now. */
    static void confirm() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    /** The group's members as the server holds them (all, or only the muted ones). */
    static List<String> members(String gid, boolean mutedOnly) {
        Object json = (mutedOnly ? HttpRestHelper.postGroupUpdate(gid) : HttpRestHelper.postGroupData(gid)).getReturnValue();
        return HttpRestHelper.parseGroupMemberList((String) json).stream()
                .map(GroupMemberEntity::getUser_uid).collect(Collectors.toList());
    }

    static List<String> admins(String gid) {
        return HttpRestHelper.parseGroupAdminUids((String) HttpRestHelper.postGroupData(gid).getReturnValue());
    }
}
