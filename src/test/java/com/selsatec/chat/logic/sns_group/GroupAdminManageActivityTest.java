/*
 * Tests the group admin management screen, opened with a group loaded from the server. The screen
 * lists admins, removes one after a confirmation dialog in edit mode, and adds members returned by
 * the member picker. The test supplies the picker's result directly as a selected_admin_uids list.
 * Each step settles the admin list before names are read, and admins(gid) gives the server's list
 * to compare with what the screen shows.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.intents.ActivityIntents;

public class GroupAdminManageActivityTest extends GroupTestBase {

    private GroupAdminManageActivity open(String gid) {
        GroupAdminManageActivity activity = Robolectric.buildActivity(GroupAdminManageActivity.class,
                ActivityIntents.createGroupAdminManageIntent(app(), loadGroup(gid))).setup().get();
        // Callers read the admin list right after open returns, so it is settled here first.
        settle(activity.findViewById(R.id.group_admin_manage_admins_list));
        return activity;
    }

    private static void pick(Activity activity, String... uids) {
        activity.findViewById(R.id.group_admin_manage_add_ll).performClick();
        // The add row must start the picker for a result. The request intent is then passed back
        // with the result, so the activity can match it.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GroupAdminPickMemberActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Only uids are returned. The names later shown, Bobby B and Carol, are found by the
        // screen itself.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selected_admin_uids", new ArrayList<>(Arrays.asList(uids))));
        settle(activity.findViewById(R.id.group_admin_manage_admins_list));
    }

    /**
     * Children without a name view, such as the add row, are skipped. After two adds the list has
     * 3 children but only 2 names.
     */
    private static List<String> shownAdmins(Activity activity) {
        LinearLayout list = activity.findViewById(R.id.group_admin_manage_admins_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.group_admin_manage_admin_item_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void listsRemovesAfterConfirmingAndAddsPickedAdmins() {
        signIn("400001", "pass1");
        GroupAdminManageActivity activity = open("500001");
        assertEquals(Arrays.asList("Alice"), shownAdmins(activity));

        // The title bar's right button turns on edit mode, which exposes each row's delete
        // control.
        activity.findViewById(R.id.title_bar_right).performClick();
        LinearLayout list = activity.findViewById(R.id.group_admin_manage_admins_list);
        list.getChildAt(0).findViewById(R.id.group_admin_manage_admin_item_delete_wrap).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        settle(list);
        // Alice (400002) is gone from both the server and the screen.
        assertEquals(Arrays.asList(), admins("500001"));
        assertEquals(Arrays.asList(), shownAdmins(activity));

        pick(activity, "400003", "400004");
        assertEquals(Arrays.asList("400003", "400004"), admins("500001"));
        assertEquals(Arrays.asList("Bobby B", "Carol"), shownAdmins(activity));
        // Three children: two admin rows plus one child without a name view.
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void adminWhoIsNotOwnerIsRefused() {
        // 400002 is an admin of 500001 but not its owner. Adding is refused with the not-owner
        // toast, the server keeps [400002], and the edit button stays visible.
        signIn("400002", "pass2");
        GroupAdminManageActivity activity = open("500001");
        pick(activity, "400003");
        assertEquals(activity.getString(R.string.group_join_mode_err_not_owner), toast());
        assertEquals(Arrays.asList("400002"), admins("500001"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar_right).getVisibility());
    }
}
