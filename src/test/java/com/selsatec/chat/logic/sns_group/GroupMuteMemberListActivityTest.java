/*
 * Tests the muted-member list of group 500001. Each row shows a muted user with an unmute button
 * whose visibility follows the viewer's right. Unmuting updates the server and switches to the
 * empty layout, and a ReceiverHelper.ACTION broadcast carrying the gid reloads the list. The add
 * button opens GroupMemberActivity in mute mode. Server-side changes go through HttpRestHelper as
 * owner 400001.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.chat.R;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.intents.ActivityIntents;
import app.intents.ReceiverHelper;

public class GroupMuteMemberListActivityTest extends GroupTestBase {

    /**
     * The list fills after an asynchronous load, so open waits until the adapter exists and holds
     * exactly the expected number of rows.
     */
    private static GroupMuteMemberListActivity open(int rows) {
        GroupMuteMemberListActivity a = Robolectric.buildActivity(GroupMuteMemberListActivity.class,
                delivered(ActivityIntents.createGroupMuteMemberListIntent(app(), loadGroup("500001"), true)))
                .setup().get();
        ListView list = a.findViewById(R.id.group_mute_member_list_listView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return a;
    }

    /**
     * Passing no recycled view makes the adapter build a fresh row from its current data on every
     * call.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.group_mute_member_list_item_name)).getText().toString();
    }

    private static View unmute(View row) {
        return row.findViewById(R.id.group_mute_member_list_item_remove_btn);
    }

    /**
     * The muted uids are joined with commas, so no muted users reads as "".
     */
    private static String mutedOnServer() {
        return String.join(",", members("500001", true));
    }

    private static void mute(String... uids) {
        HttpRestHelper.muteGroupUsers("500001", "400001", new ArrayList<>(Arrays.asList(uids)));
    }

    @Test
    public void ownerSeesUnmutesReloadsAndAdds() {
        signIn("400001", "pass1");
        // At the start only one user is muted, so the list has a single row.
        GroupMuteMemberListActivity a = open(1);
        ListView list = a.findViewById(R.id.group_mute_member_list_listView);
        assertEquals("Bobby B", name(row(list, 0)));

        unmute(row(list, 0)).performClick();
        View empty = a.findViewById(R.id.group_mute_member_list_empty_ll);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("已解除禁言", toast());
        assertEquals(View.GONE, a.findViewById(R.id.group_mute_member_list_has_data_ll).getVisibility());
        assertEquals("", mutedOnServer());

        mute("400004");
        // The broadcast is limited to the app's package and names gid 500001, which makes the list
        // reload and show the newly muted user.
        app().sendBroadcast(new Intent(ReceiverHelper.ACTION).setPackage(app().getPackageName())
                .putExtra("gid", "500001"));
        waitUntil(() -> empty.getVisibility() == View.GONE);
        assertEquals("Carol", name(row(list, 0)));

        a.findViewById(R.id.group_mute_member_list_add_btn_top).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupMemberActivity.class.getName(), picker.getComponent().getClassName());
        // The picker extras read back as mode 4, gid 500001, privileged true and a null last
        // value, the same mute mode GroupMemberActivityTest opens directly.
        assertEquals(Arrays.asList(4, "500001", true, null), ActivityIntents.readGroupMemberSelectExtras(picker));
    }

    @Test
    public void adminMayNotUnmuteItselfOrAnotherAdmin() {
        signIn("400001", "pass1");
        HttpRestHelper.setGroupAdmins("500001", "400001", new ArrayList<>(Arrays.asList("400004")));
        mute("400002", "400003", "400004");
        signIn("400002", "pass2");
        // With 400004 made admin and three users muted, rows 0 to 2 are self, a plain member and
        // the other admin.
        ListView list = open(3).findViewById(R.id.group_mute_member_list_listView);
        View self = row(list, 0);
        View member = row(list, 1);
        View otherAdmin = row(list, 2);
        assertEquals(View.GONE, unmute(self).getVisibility());
        assertEquals(View.VISIBLE, unmute(member).getVisibility());
        assertEquals(View.GONE, unmute(otherAdmin).getVisibility());

        // Clicking a hidden unmute button still reaches the screen, which refuses it with the
        // failure toast.
        unmute(self).performClick();
        assertEquals("解除禁言失败", toast());
        // The toast is reset so that the second check cannot pass on the first toast.
        ShadowToast.reset();
        unmute(otherAdmin).performClick();
        assertEquals("解除禁言失败", toast());
        // Both refusals leave the server's muted list unchanged.
        assertEquals("400002,400003,400004", mutedOnServer());
    }
}
