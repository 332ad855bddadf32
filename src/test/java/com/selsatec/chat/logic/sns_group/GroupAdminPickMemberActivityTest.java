/*
 * Checks the member picker used to choose new admins. It lists only members who are neither owner
 * nor admin, and filters them by keyword. It keeps ticks across filter changes and, when the title
 * bar button is pressed, returns the chosen uids and nicknames in selected_admin_uids and
 * selected_admin_nicks. filter types into the search box and settles the list before names, tap
 * and checked read it.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import app.intents.ActivityIntents;

public class GroupAdminPickMemberActivityTest extends GroupTestBase {

    private GroupAdminPickMemberActivity open(String gid) {
        GroupAdminPickMemberActivity activity = Robolectric.buildActivity(GroupAdminPickMemberActivity.class,
                ActivityIntents.createGroupAdminPickMemberIntent(app(), loadGroup(gid))).setup().get();
        settle(activity.findViewById(R.id.group_admin_pick_member_list));
        return activity;
    }

    private static void filter(Activity activity, String keyword) {
        ((EditText) activity.findViewById(R.id.group_admin_pick_member_search_et)).setText(keyword);
        settle(activity.findViewById(R.id.group_admin_pick_member_list));
    }

    @Test
    public void listsEligibleMembersFiltersAndReturnsTheSelection() {
        signIn("400001", "pass1");
        GroupAdminPickMemberActivity activity = open("500001");
        RecyclerView list = activity.findViewById(R.id.group_admin_pick_member_list);
        // With 400001 as owner and 400002 as admin, only Bobby B (400003) and Carol (400004) can
        // be picked.
        assertEquals(Arrays.asList("Bobby B", "Carol"), names(list));

        // " CAR " still matches Carol: surrounding spaces are ignored and case does not matter.
        filter(activity, " CAR ");
        assertEquals(Arrays.asList("Carol"), names(list));
        tap(list, "Carol");
        // Keywords also match uids: 400003 finds Bobby B.
        filter(activity, "400003");
        assertEquals(Arrays.asList("Bobby B"), names(list));
        tap(list, "Bobby B");
        filter(activity, "");
        // Clearing the filter shows that Carol's tick survived while she was filtered out.
        assertEquals(Arrays.asList("Bobby B", "Carol"), checked(list));
        // A keyword with no match shows the no-match text, not the no-eligible text tested below.
        filter(activity, "zzz");
        assertEquals(activity.getString(R.string.group_admin_pick_no_match),
                ((TextView) activity.findViewById(R.id.group_admin_pick_member_empty)).getText().toString());

        activity.findViewById(R.id.title_bar_right).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Results follow list order, not tap order: Carol was tapped first but comes second.
        assertEquals(Arrays.asList("400003", "400004"), result.getStringArrayListExtra("selected_admin_uids"));
        assertEquals(Arrays.asList("Bobby B", "Carol"), result.getStringArrayListExtra("selected_admin_nicks"));
    }

    @Test
    public void saysSoWhenEveryMemberIsOwnerOrAdmin() {
        signIn("400001", "pass1");
        // Making both remaining members admins leaves nobody to pick. The empty text says so, and
        // the search box is hidden.
        HttpRestHelper.setGroupAdmins("500001", "400001", new ArrayList<>(Arrays.asList("400003", "400004")));
        GroupAdminPickMemberActivity activity = open("500001");
        assertEquals(activity.getString(R.string.group_admin_pick_no_eligible),
                ((TextView) activity.findViewById(R.id.group_admin_pick_member_empty)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.group_admin_pick_member_search_wrapper).getVisibility());
    }
}
