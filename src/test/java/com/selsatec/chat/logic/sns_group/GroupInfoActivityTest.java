/*
 * Drives the group info screen, built from a group loaded from the server. The tests cover the
 * member grid, the three switches, nickname editing, leaving, dissolving, clearing history, links
 * to other screens, and reloads after picker results. open waits until the grid has the expected
 * number of cells and the last dialog shown is closed. Grid cells are member avatars followed by
 * add and remove cells that depend on the user's role. The cell helpers ask the adapter for views
 * directly, and click runs posted work before any assertion.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evaserver.chat.http.logic.dto.GroupMemberEntity;
import com.evaserver.chat.http.logic.dto.UserRegisterDTO;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.qrcode.QRCodeGenerateActivity;
import com.selsatec.chat.logic.sns_friend.ChatInfoActivity;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.intents.ActivityIntents;
import app.intents.GroupMembership;
import session.ConversationsProvider;

public class GroupInfoActivityTest extends GroupTestBase {

    private GroupInfoActivity activity;

    @Test
    public void showsGroupAndSavesTheSwitches() {
        signIn("400001", "pass1");
        // Owner 400001 in 500001 gets 6 cells: 4 members, then add at 4 and remove at 5.
        open("500001", 6);
        assertEquals("Boss Tom", text(R.id.groupchat_groupinfo_ownerName_text));
        // The in-group nickname Boss Tom is shown both as the owner's name and as my nickname.
        assertEquals("Boss Tom", text(R.id.groupchat_groupinfo_nickNameInGroup_text));
        assertEquals("Bobby B", cellName(2));
        assertEquals(R.drawable.groupchat_groupinfo_member_icon_add, cellIcon(4));
        assertEquals(R.drawable.groupchat_groupinfo_member_icon_remove, cellIcon(5));
        // As owner, 400001 sees the owner button block and the manage-group row, and not the
        // member button block.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupchat_groupinfo_ownerBtns_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.groupchat_groupinfo_memberBtns_ll).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupchat_groupinfo_manageGroup_LL).getVisibility());

        // Each click flips one switch: message prompts off, pinned on top, nickname display off.
        // The checks below read each setting back.
        click(R.id.groupchat_groupinfo_msgNoPromtBtn);
        click(R.id.groupchat_groupinfo_topBtn);
        click(R.id.groupchat_groupinfo_showNickBtn);
        assertFalse(GroupMembership.isMsgPromptEnabled(activity, "500001"));
        assertTrue(session().getConversationsProvider().isTop(ConversationsProvider.CHAT_TYPE_GROUP, "500001"));
        assertFalse(GroupMembership.isShowNickname(activity, "500001"));

        // Reopening shows the saved state. The msgNoPromt box is checked when prompts are off, so
        // it is the inverse of isMsgPromptEnabled.
        open("500001", 6);
        assertTrue(((CheckBox) activity.findViewById(R.id.groupchat_groupinfo_msgNoPromt_switch)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.groupchat_groupinfo_top_switch)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.groupchat_groupinfo_showNick_switch)).isChecked());
    }

    @Test
    public void plusAndMinusCellsFollowTheRole() {
        signIn("400004", "pass4");
        // In 500002, 400004 gets a remove cell at 5 and the manage row.
        open("500002", 6);
        assertEquals(R.drawable.groupchat_groupinfo_member_icon_remove, cellIcon(5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupchat_groupinfo_manageGroup_LL).getVisibility());
        clickCell(5);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The remove cell starts the member select screen for a result, with extras starting [1,
        // "500002", true]. The transfer picker below uses 3 in place of 1.
        assertEquals(List.of(1, "500002", true), ActivityIntents.readGroupMemberSelectExtras(picker).subList(0, 3));

        signIn("400001", "pass1");
        // 400001 in 500002 gets only 5 cells, with add at 4, no remove cell and no manage row.
        open("500002", 5);
        assertEquals(R.drawable.groupchat_groupinfo_member_icon_add, cellIcon(4));
        assertEquals(View.GONE, activity.findViewById(R.id.groupchat_groupinfo_manageGroup_LL).getVisibility());

        open("500003", 3);
        // In 500003 only 3 cells show, and the member button block is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupchat_groupinfo_memberBtns_ll).getVisibility());
    }

    @Test
    public void longMemberListCollapsesToFourRows() {
        // Sixteen new users join 500002's four members. That makes 20 members plus the add cell,
        // while the collapsed grid shows 20 cells.
        ArrayList<String> uids = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            UserRegisterDTO u = new UserRegisterDTO();
            u.setNickname("User" + i);
            u.setUser_psw("pw");
            uids.add(HttpRestHelper.parseNewUid((String) HttpRestHelper.registerUser(u).getReturnValue()));
        }
        signIn("400001", "pass1");
        HttpRestHelper.inviteGroupMembers("0", "400001", "Tom", "500002", uids);
        open("500002", 20);
        GridView grid = activity.findViewById(R.id.groupchat_groupinfo_member_grid_list);
        float dp = activity.getResources().getDisplayMetrics().density;
        assertEquals("更多群成员", text(R.id.groupchat_groupinfo_member_grid_more));
        // Heights are set in px from dp values; at a density of 2, 332dp becomes 664px.
        assertEquals((int) (332 * dp), grid.getLayoutParams().height);

        click(R.id.groupchat_groupinfo_member_grid_more);
        // Expanding shows all 21 cells and the larger 416dp height.
        assertEquals(21, grid.getAdapter().getCount());
        assertEquals("收起", text(R.id.groupchat_groupinfo_member_grid_more));
        assertEquals((int) (416 * dp), grid.getLayoutParams().height);

        click(R.id.groupchat_groupinfo_member_grid_more);
        // Collapsing again cuts the grid back to 20 cells.
        assertEquals(20, grid.getAdapter().getCount());
    }

    @Test
    public void editsMyGroupNicknameEvenWhenNoneIsStored() {
        signIn("400001", "pass1");
        open("500002", 5);
        // With no group nickname stored for 400001 in 500002, the screen falls back to the
        // nickname Tom.
        assertEquals("Tom", text(R.id.groupchat_groupinfo_nickNameInGroup_text));
        click(R.id.groupchat_groupinfo_nickNameInGroupBtn);
        ((EditText) dialog().findViewById(R.id.groupchat_groupinfo_edit_nickname_in_groupView)).setText("Hiker Tom");
        press(DialogInterface.BUTTON_POSITIVE);
        // Saving updates the nickname text and 400001's grid cell at position 1; the server row
        // and the cached group are checked next.
        waitUntil(() -> "Hiker Tom".equals(text(R.id.groupchat_groupinfo_nickNameInGroup_text)) && "Hiker Tom".equals(cellName(1)));
        assertEquals("Hiker Tom", serverMember("500002", "400001").getNickname_ingroup());
        assertEquals("Hiker Tom", cachedGroup("500002").getNickname_ingroup());

        open("500001", 6);
        click(R.id.groupchat_groupinfo_nickNameInGroupBtn);
        ((EditText) dialog().findViewById(R.id.groupchat_groupinfo_edit_nickname_in_groupView)).setText(" Boss Tom ");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("Boss Tom", serverMember("500001", "400001").getNickname_ingroup());
    }

    @Test
    public void leavingAndDissolvingCloseTheScreen() {
        signIn("400001", "pass1");
        open("500002", 5);
        // Creates the group's conversation so the test can check that leaving removes it.
        session().getConversationsProvider().obtainConversation(ConversationsProvider.CHAT_TYPE_GROUP, "500002", "Weekend Hikers");
        click(R.id.groupchat_groupinfo_invite_exitGroupBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> activity.isFinishing());
        // Leaving finishes with result code 2002; dissolving, below, finishes with 2001.
        assertEquals(2002, shadowOf(activity).getResultCode());
        // Leaving also drops the group from the groups provider and removes its conversation, and
        // the server no longer lists 400001.
        assertEquals(-1, session().getGroupsProvider().indexOf("500002"));
        assertNull(session().getConversationsProvider().getConversation(ConversationsProvider.CHAT_TYPE_GROUP, "500002"));
        assertNull(serverMember("500002", "400001"));

        open("500001", 6);
        click(R.id.groupchat_groupinfo_invite_dismissBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> activity.isFinishing());
        assertEquals(2001, shadowOf(activity).getResultCode());
        // A dissolved group has no group data on the server.
        assertNull(HttpRestHelper.postGroupData("500001").getReturnValue());
    }

    @Test
    public void dissolveRefusedWhenNoLongerOwner() {
        signIn("400001", "pass1");
        open("500001", 6);
        // Ownership moves on the server after the screen has loaded, so the dissolve button is
        // still offered. The server refuses, and the screen stays open.
        HttpRestHelper.transferGroupOwner("400001", "400002", "Alice", "500001");
        click(R.id.groupchat_groupinfo_invite_dismissBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "您已不是群主，本次解散群失败！".equals(toast()));
        assertFalse(activity.isFinishing());
        assertTrue(HttpRestHelper.postGroupData("500001").getReturnValue() != null);
    }

    @Test
    public void clearsHistoryAndOpensTheOtherScreens() {
        signIn("400001", "pass1");
        open("500001", 6);
        // Adds a message so that clearing has something to remove.
        session().getConversationsProvider().obtainConversation(ConversationsProvider.CHAT_TYPE_GROUP, "500001", "Tom's Team").getMessages().add("hello");
        click(R.id.groupchat_groupinfo_clearhHistoryBtn);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(session().getConversationsProvider().getConversation(ConversationsProvider.CHAT_TYPE_GROUP, "500001").getMessages().isEmpty());

        ShadowActivity shadow = shadowOf(activity);
        click(R.id.groupchat_groupinfo_qrcodeBtn);
        Intent qr = shadow.getNextStartedActivity();
        assertEquals(QRCodeGenerateActivity.class.getName(), qr.getComponent().getClassName());
        // The QR screen gets the group id under __id, and the history search gets it under __uid.
        assertEquals("500001", qr.getStringExtra(ActivityIntents.__id));
        click(R.id.groupchat_groupinfo_searhHistoryBtn);
        Intent search = shadow.getNextStartedActivity();
        assertEquals(ChatInfoActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("500001", search.getStringExtra(ActivityIntents.__uid));
        click(R.id.groupchat_groupinfo_manageGroup_LL);
        ShadowActivity.IntentForResult manage = shadow.getNextStartedActivityForResult();
        assertEquals(GroupManageActivity.class.getName(), manage.intent.getComponent().getClassName());
        // The manage screen is started for a result with request code 1020.
        assertEquals(1020, manage.requestCode);
    }

    @Test
    public void gridReloadsAfterARemovalAndATransfer() {
        signIn("400001", "pass1");
        open("500001", 6);
        ShadowActivity shadow = shadowOf(activity);
        clickCell(5);
        Intent remove = shadow.getNextStartedActivityForResult().intent;
        // Removes Carol (400004) on the server before the picker's result arrives. The reload
        // finds 3 members: with add and remove, that is 5 cells.
        HttpRestHelper.deleteGroupMembers("400001", "Boss Tom", "500001", new ArrayList<>(List.of("400004")));
        shadow.receiveResult(remove, Activity.RESULT_OK, new Intent().putExtra("__currentGroupMemberCount__", "3"));
        waitUntil(() -> cells().getCount() == 5);

        click(R.id.groupchat_groupinfo_invite_transferBtn);
        Intent transfer = shadow.getNextStartedActivityForResult().intent;
        assertEquals(List.of(3, "500001", true), ActivityIntents.readGroupMemberSelectExtras(transfer).subList(0, 3));
        // After the transfer to Alice, 400001 is no longer owner. The grid shows 3 members and the
        // add cell at 3, with no remove cell, the owner name becomes Alice, and the member buttons
        // appear.
        HttpRestHelper.transferGroupOwner("400001", "400002", "Alice", "500001");
        shadow.receiveResult(transfer, Activity.RESULT_OK, new Intent().putExtra("__updatedGroupInfo__", serverGroup("500001")));
        waitUntil(() -> cells().getCount() == 4);
        assertEquals(R.drawable.groupchat_groupinfo_member_icon_add, cellIcon(3));
        assertEquals("Alice", text(R.id.groupchat_groupinfo_ownerName_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupchat_groupinfo_memberBtns_ll).getVisibility());
    }

    /** Opens the group's info screen as the groups list would, and waits for the grid's cells. */
    private void open(String gid, int cells) {
        Intent intent = ActivityIntents.createGroupInfoIntent(app(), loadGroup(gid));
        activity = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup().get();
        // Relies on a dialog having been shown during loading. Only when the cell count matches
        // and that dialog is closed is the screen ready.
        waitUntil(() -> cells().getCount() == cells && !ShadowDialog.getLatestDialog().isShowing());
    }

    private ListAdapter cells() {
        return ((GridView) activity.findViewById(R.id.groupchat_groupinfo_member_grid_list)).getAdapter();
    }

    private View cell(int position) {
        GridView grid = activity.findViewById(R.id.groupchat_groupinfo_member_grid_list);
        // With no convertView, the adapter builds a fresh cell, so positions not yet laid out can
        // still be read.
        return cells().getView(position, null, grid);
    }

    private String cellName(int position) {
        return ((TextView) cell(position).findViewById(R.id.groupchat_groupinfo_item_nameView)).getText().toString();
    }

    private int cellIcon(int position) {
        ImageView image = cell(position).findViewById(R.id.groupchat_groupinfo_item_imageView);
        // Compares icons by the resource id that Robolectric's drawable shadow records.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private void clickCell(int position) {
        cell(position).findViewById(R.id.groupchat_groupinfo_item_contentLL).performClick();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs work posted by the click, such as showing a dialog, before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The member's row in the server's member list, or null when not a member. */
    private static GroupMemberEntity serverMember(String gid, String uid) {
        for (GroupMemberEntity m : HttpRestHelper.parseGroupMemberList((String) HttpRestHelper.postGroupData(gid).getReturnValue())) {
            // Returns the first row whose uid matches; the uid argument itself must not be null.
            if (uid.equals(m.getUser_uid())) {
                return m;
            }
        }
        return null;
    }
}
