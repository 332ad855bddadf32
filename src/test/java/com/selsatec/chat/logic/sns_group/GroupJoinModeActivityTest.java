/*
 * Drives the join-mode screen through Robolectric. It checks that an owner's submit reaches both
 * serverGroup and cachedGroup, and that a non-owner is turned away either when the screen opens or
 * when they submit. Each test signs in first and then opens the activity from a delivered intent,
 * so signIn must run before open.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.selsatec.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.intents.ActivityIntents;

public class GroupJoinModeActivityTest extends GroupTestBase {

    /**
     * setup runs the whole create, start and resume sequence, so the form has been filled from the
     * intent before any assertion reads it.
     */
    private static GroupJoinModeActivity open(Intent intent) {
        return Robolectric.buildActivity(GroupJoinModeActivity.class, delivered(intent)).setup().get();
    }

    @Test
    public void ownerTurnsMemberInvitesOffWithDirectJoin() {
        signIn("400001", "pass1");
        GroupJoinModeActivity a = open(ActivityIntents.createGroupJoinModeIntent(app(), loadGroup("500001"), true));
        CheckBox invites = a.findViewById(R.id.group_join_mode_member_invite_switch);
        View typeSection = a.findViewById(R.id.group_join_mode_invite_type_section);
        // Group 500001 starts with member invites on and the need-review type selected, which is
        // why the type section is visible at first.
        assertTrue(invites.isChecked());
        assertTrue(((RadioButton) a.findViewById(R.id.group_join_mode_invite_need_review)).isChecked());
        assertEquals(View.VISIBLE, typeSection.getVisibility());

        // Unchecking invites hides the type section, yet the direct radio can still be clicked,
        // and its value is what gets saved as "0".
        invites.performClick();
        assertEquals(View.GONE, typeSection.getVisibility());
        a.findViewById(R.id.group_join_mode_invite_direct).performClick();
        a.findViewById(R.id.title_bar_right).performClick();
        // The save is asynchronous, and finishing is the cue that the result code has been set.
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        GroupEntity saved = serverGroup("500001");
        assertEquals("0", saved.getG_allow_member_invite());
        assertEquals("0", saved.getG_invite_join_type());
        assertEquals("0", cachedGroup("500001").getG_allow_member_invite());
        assertEquals("0", cachedGroup("500001").getG_invite_join_type());
    }

    @Test
    public void notOwnerIsRefused() {
        signIn("400003", "pass3");
        Intent plain = ActivityIntents.createGroupJoinModeIntent(app(), loadGroup("500001"), true);
        // Without the submit extra, a non-owner is finished during open and shown the not-owner
        // toast.
        plain.removeExtra(ActivityIntents.__canSubmitJoinMode);
        assertTrue(open(plain).isFinishing());
        assertEquals("您不是群主，无权进行此操作", toast());
        ShadowToast.reset();

        // With the extra kept, the form opens even for a non-owner, so the refusal has to come at
        // submit: the activity stays open and both copies keep invite type "1".
        GroupJoinModeActivity forced = open(ActivityIntents.createGroupJoinModeIntent(app(), cachedGroup("500001"), true));
        forced.findViewById(R.id.group_join_mode_invite_direct).performClick();
        forced.findViewById(R.id.title_bar_right).performClick();
        // settle is used here instead of waitUntil(isFinishing) because this activity is expected
        // not to finish.
        settle(forced.getWindow().getDecorView());
        assertEquals("您不是群主，无权进行此操作", toast());
        assertFalse(forced.isFinishing());
        assertEquals("1", serverGroup("500001").getG_invite_join_type());
        assertEquals("1", cachedGroup("500001").getG_invite_join_type());
    }
}
