/*
 * Exercises the group manage screen for several users of group 500001 and one member of 500002.
 * Renames and notice edits must reach serverGroup, cachedGroup and an open conversation. Rows,
 * buttons and dialogs must follow the signed-in user's right, and the empty-notice hint must
 * differ between owner and member. Edits go through the AlertDialog returned by dialog(): save
 * fills its EditText and presses the positive button, and later steps wait for the text view or a
 * follow-up dialog to change.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selsatec.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.intents.ActivityIntents;
import session.ConversationsProvider;

public class GroupManageActivityTest extends GroupTestBase {

    /**
     * The decor view is settled after setup so that row visibility and texts have been applied
     * before a test reads them.
     */
    private static GroupManageActivity open(String gid) {
        GroupManageActivity a = Robolectric.buildActivity(GroupManageActivity.class,
                ActivityIntents.createGroupManageIntent(app(), loadGroup(gid))).setup().get();
        settle(a.getWindow().getDecorView());
        return a;
    }

    /**
     * editId must exist in the given dialog, because findViewById returns null otherwise and
     * setText then throws.
     */
    private static void save(AlertDialog d, int editId, String text) {
        ((EditText) d.findViewById(editId)).setText(text);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownerRenamesGroupAndNotifiesAllOfNewNotice() {
        signIn("400001", "pass1");
        // The conversation is obtained before the rename so the test can check later that the
        // rename reaches its name and that the notice message lands in its messages.
        ConversationsProvider.Conversation chat = session().getConversationsProvider()
                .obtainConversation(ConversationsProvider.CHAT_TYPE_GROUP, "500001", "Tom's Team");
        GroupManageActivity a = open("500001");
        TextView name = a.findViewById(R.id.group_manage_groupName_text);
        assertEquals("Tom's Team", name.getText().toString());

        a.findViewById(R.id.group_manage_groupNameBtn).performClick();
        save(dialog(), R.id.groupchat_groupinfo_edit_gnameView, "Dream Team");
        // The rename finishes asynchronously, and the label changing to the new name is the cue
        // that the save has completed.
        waitUntil(() -> "Dream Team".equals(name.getText().toString()));
        assertEquals("Dream Team", serverGroup("500001").getG_name());
        assertEquals("Dream Team", cachedGroup("500001").getG_name());
        assertEquals("Dream Team", chat.getName());

        a.findViewById(R.id.group_manage_notice_LL).performClick();
        AlertDialog edit = dialog();
        save(edit, R.id.groupchat_groupinfo_edit_noticeView, "Meet at 9");
        // A successful non-empty notice save replaces the edit dialog with a second dialog.
        // Waiting for a different, showing dialog keeps press from hitting the old edit dialog.
        waitUntil(() -> dialog() != edit && dialog().isShowing());
        assertEquals("Meet at 9", ((TextView) a.findViewById(R.id.group_manage_noticeView)).getText().toString());
        assertEquals("Meet at 9", serverGroup("500001").getG_notice());
        // Pressing positive on this follow-up dialog sends the notice to all members and finishes
        // the activity with RESULT_OK.
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(a::isFinishing);
        // The sent message is the at-all prefix, a newline, then the bracketed notice label and
        // the text, so "Meet at 9" yields exactly the string asserted.
        assertEquals("@所有人\n【群公告】Meet at 9", chat.getMessages().get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void rowsAndEditingFollowTheUsersRight() {
        signIn("400001", "pass1");
        GroupManageActivity owner = open("500001");
        assertEquals(View.VISIBLE, owner.findViewById(R.id.group_manage_muteAll_LL).getVisibility());
        assertEquals(View.VISIBLE, owner.findViewById(R.id.group_manage_admins_LL).getVisibility());
        owner.findViewById(R.id.group_manage_muteAllBtn).performClick();
        // For the owner, the mute row starts GroupMuteActivity with the edit-settings flag set to
        // true.
        Intent mute = shadowOf(owner).getNextStartedActivity();
        assertEquals(GroupMuteActivity.class.getName(), mute.getComponent().getClassName());
        assertTrue(mute.getBooleanExtra(ActivityIntents.__canEditMuteSettings, false));
        owner.findViewById(R.id.group_manage_adminsBtn).performClick();
        assertEquals(GroupAdminManageActivity.class.getName(),
                shadowOf(owner).getNextStartedActivity().getComponent().getClassName());

        // The second user still sees the mute row but not the admins row.
        signIn("400002", "pass2");
        GroupManageActivity admin = open("500001");
        assertEquals(View.VISIBLE, admin.findViewById(R.id.group_manage_muteAll_LL).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.group_manage_admins_LL).getVisibility());
        admin.findViewById(R.id.group_manage_join_modeBtn).performClick();
        Intent joinMode = shadowOf(admin).getNextStartedActivity();
        assertEquals(GroupJoinModeActivity.class.getName(), joinMode.getComponent().getClassName());
        // For this user the join-mode row passes the submit flag as true.
        assertTrue(joinMode.getBooleanExtra(ActivityIntents.__canSubmitJoinMode, false));
        admin.findViewById(R.id.group_manage_adminsBtn).performClick();
        // With the admins row hidden, clicking its button starts nothing.
        assertNull(shadowOf(admin).getNextStartedActivity());

        signIn("400003", "pass3");
        GroupManageActivity member = open("500001");
        assertEquals(View.GONE, member.findViewById(R.id.group_manage_muteAll_LL).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.group_manage_admins_LL).getVisibility());
        // A refused rename must open no dialog, so the current dialog must be the same object
        // before and after the click.
        AlertDialog before = dialog();
        member.findViewById(R.id.group_manage_groupNameBtn).performClick();
        assertEquals("仅群主或管理员可修改群名称!", toast());
        assertSame(before, dialog());
        member.findViewById(R.id.group_manage_notice_LL).performClick();
        AlertDialog notice = dialog();
        assertEquals("Welcome to the team",
                ((EditText) notice.findViewById(R.id.groupchat_groupinfo_edit_noticeView)).getText().toString());
        // A plain member can open the notice but only read it: the text is disabled and the save
        // button is gone.
        assertFalse(notice.findViewById(R.id.groupchat_groupinfo_edit_noticeView).isEnabled());
        assertEquals(View.GONE, notice.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void emptyNoticeHintDependsOnRightAndClearingOffersNoNotify() {
        signIn("400001", "pass1");
        GroupManageActivity owner = open("500001");
        owner.findViewById(R.id.group_manage_notice_LL).performClick();
        AlertDialog edit = dialog();
        // Saving an empty notice clears it without offering the notify dialog, so only the success
        // toast appears and the edit dialog stays current.
        save(edit, R.id.groupchat_groupinfo_edit_noticeView, "");
        waitUntil(() -> "操作成功".equals(toast()));
        assertSame(edit, dialog());
        assertEquals("", serverGroup("500001").getG_notice());
        // With no notice set, the owner sees the longer hint telling owners or admins to tap,
        // while a plain member on 500002 sees only the short hint.
        assertEquals("还没有设置公告，群主或管理员可点击进行设置！",
                ((TextView) owner.findViewById(R.id.group_manage_noticeView)).getText().toString());

        signIn("400005", "pass5");
        GroupManageActivity member = open("500002");
        assertEquals("还没有设置公告",
                ((TextView) member.findViewById(R.id.group_manage_noticeView)).getText().toString());
        member.findViewById(R.id.group_manage_notice_LL).performClick();
        // The member of 500002 cannot edit at all; tapping the notice row only gives the refusal
        // toast.
        assertEquals("仅群主或管理员可编辑群公告!", toast());
    }
}
