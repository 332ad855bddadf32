/*
 * Checks the mute-all radios of GroupMuteActivity. An owner's choice saves at once, is confirmed
 * by a toast, and shows up in both serverGroup and cachedGroup. A plain member given edit mode is
 * refused, and the radio returns to off. A resumed manage screen opens the mute page with the
 * saved choice checked. Intents pass through delivered before the activity is built.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.selsatec.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.intents.ActivityIntents;

public class GroupMuteActivityTest extends GroupTestBase {

    private static GroupMuteActivity open(Intent intent) {
        return Robolectric.buildActivity(GroupMuteActivity.class, delivered(intent)).setup().get();
    }

    /**
     * always and off look up their radio on whichever activity is passed, so one helper serves
     * every activity a test opens.
     */
    private static RadioButton always(GroupMuteActivity a) {
        return a.findViewById(R.id.group_mute_settings_type_always);
    }

    private static RadioButton off(GroupMuteActivity a) {
        return a.findViewById(R.id.group_mute_settings_type_off);
    }

    @Test
    public void ownerSwitchesMuteAllOnAndOff() {
        signIn("400001", "pass1");
        GroupMuteActivity a = open(ActivityIntents.createGroupMuteIntent(app(), loadGroup("500001"), true));
        // Group 500001 starts with mute-all off.
        assertTrue(off(a).isChecked());

        always(a).performClick();
        // Each radio click saves immediately, and the toast is the cue that the save is done;
        // always saves as "1" and off as "0".
        waitUntil(() -> "已设置始终禁言".equals(toast()));
        assertEquals("1", serverGroup("500001").getG_mute_all());
        assertEquals("1", cachedGroup("500001").getG_mute_all());

        off(a).performClick();
        waitUntil(() -> "已设置未开启禁言".equals(toast()));
        assertEquals("0", serverGroup("500001").getG_mute_all());
        assertEquals("0", cachedGroup("500001").getG_mute_all());

        a.findViewById(R.id.group_mute_settings_member_mute_btn).performClick();
        Intent members = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupMuteMemberListActivity.class.getName(), members.getComponent().getClassName());
        // For the owner, the member-mute button opens the member list with the manage flag set to
        // true.
        assertTrue(members.getBooleanExtra(ActivityIntents.__canManageMuteMembers, false));
    }

    @Test
    public void plainMemberForcedToEditIsRefused() {
        signIn("400003", "pass3");
        GroupMuteActivity a = open(ActivityIntents.createGroupMuteIntent(app(), loadGroup("500001"), true));
        always(a).performClick();
        waitUntil(() -> "无权限设置".equals(toast()));
        // After the refusal the off radio is checked again and neither copy has changed.
        assertTrue(off(a).isChecked());
        assertEquals("0", serverGroup("500001").getG_mute_all());
        assertEquals("0", cachedGroup("500001").getG_mute_all());
    }

    @Test
    public void manageScreenResumedAfterMuteAllOpensMutePageOnAlways() {
        signIn("400001", "pass1");
        ActivityController<GroupManageActivity> manage = Robolectric.buildActivity(GroupManageActivity.class,
                ActivityIntents.createGroupManageIntent(app(), loadGroup("500001"))).setup();
        settle(manage.get().getWindow().getDecorView());
        manage.get().findViewById(R.id.group_manage_muteAllBtn).performClick();
        // The mute page is built from the intent the manage screen actually started, so the flags
        // it passes are what get tested.
        GroupMuteActivity mute = open(shadowOf(manage.get()).getNextStartedActivity());
        always(mute).performClick();
        waitUntil(() -> "已设置始终禁言".equals(toast()));

        // The test relies on this pause and resume for the manage screen to pass the new mute-all
        // value to the next mute page it opens.
        manage.pause().resume();
        manage.get().findViewById(R.id.group_manage_muteAllBtn).performClick();
        assertTrue(always(open(shadowOf(manage.get()).getNextStartedActivity())).isChecked());
    }
}
