package com.selsatec.chat.logic.sns_group;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import presenter.FriendListPresenter;
import testsupport.ServerTestBase;

/** Group screens' tests: the groups cache, member rows and the server's group state. */
abstract class GroupTestBase extends ServerTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static GroupEntity cachedGroup(String gid) {
        return session().getGroupsProvider().getGroupInfoByGid(gid);
    }

    /** The group as the server now has it, seen by the signed-in user. */
    static GroupEntity serverGroup(String gid) {
        String uid = session().getLocalUserInfo().getUser_uid();
        List<GroupEntity> groups = HttpRestHelper.parseGroupList(
                (String) HttpRestHelper.queryGroupList(uid).getReturnValue());
        return groups.stream().filter(g -> gid.equals(g.getG_id())).findFirst().orElse(null);
    }

    /** The group's members as the server holds them (all, or only the muted ones). */
    static List<String> members(String gid, boolean mutedOnly) {
        Object json = (mutedOnly ? HttpRestHelper.queryGroupMutedMembers(gid) : HttpRestHelper.postGroupData(gid)).getReturnValue();
        return HttpRestHelper.parseGroupMemberList((String) json).stream()
                .map(GroupMemberEntity::getUser_uid).collect(Collectors.toList());
    }

    static List<String> admins(String gid) {
        return HttpRestHelper.parseGroupAdminUids((String) HttpRestHelper.postGroupData(gid).getReturnValue());
    }

    /** Fills the friend roster as the contacts screen does. */
    static void loadRoster() {
        new FriendListPresenter(null, null).init();
        waitUntil(() -> !session().getFriendsListProvider().getRosterData().getDataList().isEmpty());
    }

    /** The member rows shown in a list (both pickers use groupchat_groupmember_list_item). */
    private static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.groupchat_groupmember_list_item_nameView)).getText().toString();
    }

    static List<String> names(ViewGroup list) {
        return rows(list).stream().map(GroupTestBase::name).collect(Collectors.toList());
    }

    private static CheckBox box(View row) {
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
}
