/*
 * Tests the group invite notice screen. Each row is an invite request with agree and reject
 * buttons, and each press asks for confirmation in a dialog before the answer is sent to the
 * server. serverRows reads back the status the server stored. The tests cover listing and
 * reviewing, a reviewer who has lost admin rights, a request already answered on the server, and a
 * load that fails after logout. open builds the activity and waits until both the adapter count
 * and the laid-out row count equal rows, so every position has a view holder.
 */
package com.selsatec.chat.logic.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evaserver.framework.dto.LogoutInfo;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.model.GroupInviteRequestRow;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import session.ContactUnreadHelper;
import testsupport.ServerTestBase;

@Config(qualifiers = "h1200dp")
public class GroupNoticeActivityTest extends ServerTestBase {

    private GroupNoticeActivity activity;
    private RecyclerView list;

    @Test
    public void listsRequestsAndReviewsThemAfterConfirming() {
        signIn("400003", "pass3");
        // As Bobby (400003), invites 400006 into 500001. This becomes the newest request, at row 0
        // of the three that 400001 then sees.
        HttpRestHelper.inviteGroupMembers("0", "400003", "Bobby B", "500001", new ArrayList<>(List.of("400006")));
        signIn("400001", "pass1");
        open(3);

        assertEquals("Bobby B 邀请 9Lives 加入群“Tom's Team”", text(0, R.id.group_notice_item_title));
        assertEquals("Carol 邀请 9Lives 加入群“Tom's Team”", text(2, R.id.group_notice_item_title));
        // Row 2 is the oldest request; its time is shown with both date and seconds.
        assertEquals("2024-03-20 08:00:00", text(2, R.id.group_notice_item_subtitle));
        // Row 0 starts with agree enabled, while row 2's reject button is disabled.
        assertTrue(button(0, R.id.group_notice_item_btn_agree).isEnabled());
        assertFalse(button(2, R.id.group_notice_item_btn_reject).isEnabled());

        button(1, R.id.group_notice_item_btn_reject).performClick();
        assertEquals("确定拒绝 张伟 加入群“Tom's Team”吗？", message(dialog()));
        // Cancelling the confirmation sends nothing, so row 1 stays at status "0" on the server.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", serverRows().get(1).status);

        button(0, R.id.group_notice_item_btn_agree).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Agreeing sets status "1" on the server and then disables the row's buttons. The test
        // waits for both, because the answer arrives asynchronously.
        waitUntil(() -> "1".equals(serverRows().get(0).status) && !button(0, R.id.group_notice_item_btn_agree).isEnabled());
        assertEquals("操作成功", toast());

        button(1, R.id.group_notice_item_btn_reject).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Rejecting sets status "2".
        waitUntil(() -> !button(1, R.id.group_notice_item_btn_agree).isEnabled());
        assertEquals("2", serverRows().get(1).status);
        // The member list contains 400006 from the agreed invite and not 400005.
        String members = (String) HttpRestHelper.postGroupData("500001").getReturnValue();
        assertTrue(members.contains("400006"));
        assertFalse(members.contains("400005"));
    }

    @Test
    public void answersNoPermissionAndAlreadyHandled() {
        // 400002 loads the two requests while still an admin. 400001 then removes 400002's admin
        // rights, and 400002 is signed back in, so the open screen still offers buttons that the
        // server now refuses.
        signIn("400002", "pass2");
        open(2);
        signIn("400001", "pass1");
        HttpRestHelper.removeGroupAdmins("500001", "400001", new ArrayList<>(List.of("400002")));
        signIn("400002", "pass2");
        button(0, R.id.group_notice_item_btn_agree).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // A refusal changes nothing on screen: both rows stay and row 0's agree button stays
        // enabled.
        waitUntil(() -> "无权限处理该请求".equals(toast()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(button(0, R.id.group_notice_item_btn_agree).isEnabled());

        // Opening the screen again resets the badge from 5 to 0 and shows the empty view, because
        // 400002 now has no rows to list.
        unread().setGroupNoticeCount(5, false);
        activity = Robolectric.buildActivity(GroupNoticeActivity.class).setup().get();
        waitUntil(() -> unread().getGroupNoticeCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_notice_empty).getVisibility());

        signIn("400001", "pass1");
        open(2);
        // Answers the request on the server directly, so the agree tapped next reaches a request
        // that has already been handled.
        HttpRestHelper.handleGroupRequest(2, "400001", 2);
        button(0, R.id.group_notice_item_btn_agree).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The already-handled reply disables the row's buttons as well as showing a toast, and
        // 400005 is not added.
        waitUntil(() -> "该请求已被处理".equals(toast())
                && !button(0, R.id.group_notice_item_btn_agree).isEnabled());
        assertFalse(((String) HttpRestHelper.postGroupData("500001").getReturnValue()).contains("400005"));
    }

    @Test
    public void failedLoadShowsNothingAndClearsBadge() {
        signIn("400001", "pass1");
        // Logging 400001 out on the server makes the screen's load fail while the local session
        // stays signed in.
        LogoutInfo logout = new LogoutInfo();
        logout.setLoginUserId("400001");
        HttpRestHelper.logoutUser(logout);
        unread().setGroupNoticeCount(5, false);

        activity = Robolectric.buildActivity(GroupNoticeActivity.class).setup().get();
        // Even after a failed load, the badge count drops to 0 and the empty view replaces the
        // hidden recycler.
        waitUntil(() -> unread().getGroupNoticeCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.group_notice_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.group_notice_recycler).getVisibility());
    }

    private void open(int rows) {
        activity = Robolectric.buildActivity(GroupNoticeActivity.class).setup().get();
        list = activity.findViewById(R.id.group_notice_recycler);
        waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private View button(int position, int id) {
        return row(position).findViewById(id);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The invite requests the signed-in user's server answer lists, newest first. */
    private static List<GroupInviteRequestRow> serverRows() {
        // Uses whoever is signed in at call time, and the tests switch users between calls.
        String uid = session().getLocalUserInfo().getUser_uid();
        return HttpRestHelper.parseGroupInviteRequests((String) HttpRestHelper.queryGroupInviteRequests(uid).getReturnValue());
    }

    private static ContactUnreadHelper unread() {
        return session().getContactUnreadHelper();
    }
}
