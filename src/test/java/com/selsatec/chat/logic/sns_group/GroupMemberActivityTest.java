/*
 * Covers GroupMemberActivity's picker modes, which are chosen by the intent's int as these tests
 * use them: 0 creates a group from the roster, 1 removes, 2 invites, 3 transfers ownership and 4
 * mutes. Each test signs in and loads the roster or group it needs. It then opens the activity,
 * taps rows by display name and submits with the title bar's right button. Finally it checks the
 * server's member or muted list through members, along with the toast and the result intent. open
 * stores the activity and its list in fields that submit and resultCount read, so open must come
 * first in each test.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.contact.model.GroupInviteRequestRow;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import app.intents.ActivityIntents;

public class GroupMemberActivityTest extends GroupTestBase {
    /**
     * Set by open, or directly in the invite-disabled test, and read by submit and resultCount.
     */
    private GroupMemberActivity activity;
    private ListView list;

    /**
     * privileged is the boolean flag in the intent, and the last argument is null in every call
     * here.
     */
    private void open(int mode, String gid, boolean privileged) {
        activity = Robolectric.buildActivity(GroupMemberActivity.class,
                ActivityIntents.createGroupMemberIntent(app(), mode, gid, privileged, null)).setup().get();
        list = activity.findViewById(R.id.groupchat_groupmember_list_listView);
        settle(list);
    }

    private void submit() {
        activity.findViewById(R.id.title_bar_right).performClick();
        settle(list);
    }

    /**
     * The count travels as a string extra, for example "3" after one of four members has been
     * removed.
     */
    private String resultCount() {
        return shadowOf(activity).getResultIntent().getStringExtra("__currentGroupMemberCount__");
    }

    @Test
    public void createsAGroupFromFriendsAndOpensItsChat() {
        signIn("400001", "pass1");
        loadRoster();
        open(0, null, true);
        assertEquals(Arrays.asList("Alice", "Bob", "Carol", "张伟"), names(list));
        tap(list, "Alice");
        tap(list, "Carol");
        submit();

        // The new group gets gid 500004 and holds the signed-in creator plus the two picks, so
        // three uids.
        GroupEntity created = session().getGroupsProvider().getGroupInfoByGid("500004");
        assertEquals(Arrays.asList("400001", "400002", "400004"), members("500004", false));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("500004", chat.getStringExtra("__gid__"));
        assertEquals(created.getG_name(), chat.getStringExtra("__gname__"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownerRemovesMembers() {
        signIn("400001", "pass1");
        loadGroup("500001");
        open(1, "500001", true);
        // In removal mode the owner is not offered as a pick, so only the three others are
        // selectable.
        assertEquals(Arrays.asList("Alice", "Bobby B", "Carol"), selectable(list));
        tap(list, "Carol");
        submit();
        assertEquals(Arrays.asList("400001", "400002", "400003"), members("500001", false));
        // Removing one of four leaves three uids, and the result count reads "3".
        assertEquals("3", resultCount());
    }

    @Test
    public void adminCannotPickOwnerSelfOrOtherAdminsForRemoval() {
        signIn("400001", "pass1");
        // The owner makes 400003 an admin before the second user signs in. That user can then pick
        // only 400004, because owner, self and that admin are excluded.
        HttpRestHelper.setGroupAdmins("500001", "400001", new ArrayList<>(Arrays.asList("400003")));
        signIn("400002", "pass2");
        loadGroup("500001");
        open(1, "500001", true);
        assertEquals(Arrays.asList("Carol"), selectable(list));
        tap(list, "Bobby B");
        // Tapping a row that is not selectable leaves nothing checked.
        assertEquals(Arrays.asList(), checked(list));
    }

    @Test
    public void invitesFriendsDirectlyWhenTheGroupNeedsNoReview() {
        signIn("400001", "pass1");
        loadRoster();
        loadGroup("500002");
        open(2, "500002", false);
        // Only roster friends who are not already in 500002 are offered, which here is a single
        // row.
        assertEquals(Arrays.asList("Bob"), names(list));
        tap(list, "Bob");
        submit();
        // Because 500002 needs no review, the pick joins at once and is appended last, so the
        // count rises from 4 to 5.
        assertEquals(Arrays.asList("400002", "400001", "400004", "400005", "400003"), members("500002", false));
        assertEquals("5", resultCount());
        assertEquals("邀请成功！", toast());
    }

    /** Whoever invites, here an admin, a group that needs review gets pending requests, not members. */
    @Test
    public void invitesAsPendingRequestsWhenTheGroupNeedsReview() {
        signIn("400002", "pass2");
        loadRoster();
        loadGroup("500001");
        open(2, "500001", true);
        assertEquals(Arrays.asList("9Lives"), names(list));
        tap(list, "9Lives");
        submit();
        assertEquals(Arrays.asList("400001", "400002", "400003", "400004"), members("500001", false));
        // The member list and the count stay at four, because the invite becomes a request
        // instead.
        assertEquals("4", resultCount());

        signIn("400001", "pass1");
        // Read as the owner, the request holds group 500001, inviter 400002, invitee 400006 and
        // status "0".
        GroupInviteRequestRow request = HttpRestHelper.parseGroupInviteRequests(
                (String) HttpRestHelper.queryGroupInviteRequests("400001").getReturnValue()).get(0);
        assertEquals(Arrays.asList("500001", "400002", "400006", "0"),
                Arrays.asList(request.g_id, request.invite_uid, request.be_invite_uid, request.status));
    }

    @Test
    public void plainMemberCannotInviteWhenTheGroupDisallowsIt() {
        signIn("400001", "pass1");
        loadGroup("500003");
        // Only create runs, not setup, because the activity is expected to finish during create:
        // 500003 disallows member invites and privileged is false.
        activity = Robolectric.buildActivity(GroupMemberActivity.class,
                ActivityIntents.createGroupMemberIntent(app(), 2, "500003", false, null)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.group_invite_disabled_for_member), toast());
    }

    @Test
    public void transfersOwnershipToTheOneMemberPicked() {
        signIn("400001", "pass1");
        loadGroup("500001");
        open(3, "500001", true);
        assertEquals(Arrays.asList("Alice", "Bobby B", "Carol"), names(list));
        tap(list, "Alice");
        tap(list, "Carol");
        // Transfer keeps a single pick, so tapping a second row replaces the first and only the
        // last tap stays checked.
        assertEquals(Arrays.asList("Carol"), checked(list));
        submit();

        assertEquals("400004", serverGroup("500001").getG_owner_user_uid());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the updated GroupEntity, whose new owner uid and name both
        // come from the pick.
        GroupEntity updated = (GroupEntity) shadowOf(activity).getResultIntent().getSerializableExtra("__updatedGroupInfo__");
        assertEquals(Arrays.asList("400004", "Carol"), Arrays.asList(updated.getG_owner_user_uid(), updated.getG_owner_name()));
    }

    @Test
    public void transferToAMemberWhoLeftMeanwhileFails() {
        signIn("400001", "pass1");
        loadGroup("500001");
        open(3, "500001", true);
        // The member is deleted on the server after the list has loaded, so the row is still
        // offered. The transfer then fails with a toast naming that member, and the owner stays
        // 400001.
        HttpRestHelper.deleteGroupMembers("400001", "Boss Tom", "500001", new ArrayList<>(Arrays.asList("400004")));
        tap(list, "Carol");
        submit();
        assertEquals("Carol不在群内，本次转让失败！", toast());
        assertEquals("400001", serverGroup("500001").getG_owner_user_uid());
    }

    @Test
    public void mutesEveryPickEvenOnesASearchHidesSendingTheWholeMutedSet() {
        signIn("400001", "pass1");
        loadGroup("500001");
        open(4, "500001", true);
        // Mute mode lists only two selectable rows here, excluding the owner and the member
        // already muted.
        assertEquals(Arrays.asList("Alice", "Carol"), selectable(list));
        tap(list, "Alice");
        ((EditText) activity.findViewById(R.id.groupchat_groupmember_list_search_et)).setText("car");
        settle(list);
        assertEquals(Arrays.asList("Carol"), names(list));
        tap(list, "Carol");
        assertEquals("确定(2)", ((TextView) activity.findViewById(R.id.title_bar_right)).getText().toString());
        submit();
        // Submit sends the whole muted set, which is the already muted 400003 plus 400002 and
        // 400004.
        assertEquals(Arrays.asList("400002", "400003", "400004"), members("500001", true));
        assertEquals("设置成功", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adminCannotMuteOwnerSelfOrOtherAdmins() {
        signIn("400001", "pass1");
        // After these changes the second user sees all four rows, but only 400003 is selectable:
        // the owner, self and the admin 400004 are excluded.
        HttpRestHelper.setGroupAdmins("500001", "400001", new ArrayList<>(Arrays.asList("400004")));
        HttpRestHelper.unmuteGroupUsers("500001", "400001", new ArrayList<>(Arrays.asList("400003")));
        signIn("400002", "pass2");
        loadGroup("500001");
        open(4, "500001", true);
        assertEquals(Arrays.asList("Boss Tom", "Alice", "Bobby B", "Carol"), names(list));
        assertEquals(Arrays.asList("Bobby B"), selectable(list));
    }
}
