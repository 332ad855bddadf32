/*
 * Robolectric tests of GroupsActivity against the chat server that ServerTestBase starts and
 * reseeds before each test. The first test pre-loads a wrongly named cached group and a disabled
 * prompt, then checks each row's labels and badges, the refreshed cache, the chat intent a row
 * click starts, and that detaching the fragment leaves its LiveData without observers. The second
 * signs in a new user with no groups, checks the empty state, then follows the create button to
 * the member picker.
 */
package com.selsatec.chat.logic.sns_group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.evaserver.chat.http.logic.dto.GroupEntity;
import com.evaserver.chat.http.logic.dto.UserRegisterDTO;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_group.GroupChattingActivity;
import com.selsatec.chat.logic.sns_group.viewmodel.GroupsViewModel;
import com.selsatec.chat.network.http.HttpRestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.intents.ActivityIntents;
import app.intents.GroupMembership;
import session.GroupsProvider;
import testsupport.ServerTestBase;

public class GroupsFragmentTest extends ServerTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheUsersGroupsAndOpensTheChat() {
        signIn("400001", "pass1");
        MyApplication app = MyApplication.getInstance();
        GroupsProvider provider = session().getGroupsProvider();
        // A cached 500001 with a wrong name; the load must replace it by gid, which the size and
        // name checks below show.
        GroupEntity stale = new GroupEntity();
        stale.setG_id("500001");
        stale.setG_name("Old name");
        provider.putGroup(stale);
        // Disables prompts for 500002, the second row, so it is the only row expected to show the
        // silent icon.
        GroupMembership.setMsgPromptEnabled(app, false, "500002");

        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class,
                ActivityIntents.createGroupsIntent(app, false)).setup().get();
        RecyclerView list = activity.findViewById(R.id.groupchat_groups_list_listView);
        // Rows are bound after a background load, so this idles the main looper repeatedly until
        // three children exist, or fails after ten seconds.
        waitUntil(() -> list.getChildCount() == 3);
        assertEquals(true, shown(activity.findViewById(R.id.title_bar_back)));
        assertEquals(false, shown(activity.findViewById(R.id.groupchat_groups_list_view_addGroupLL)));
        String[][] groups = {{"Tom's Team", "(4人)", "创建于：2024-01-10 09:00:00"},
                {"Weekend Hikers", "(4人)", "创建于：2024-02-01 18:30:00"},
                {"家人", "(3人)", "创建于：2024-03-15 20:00:00"}};
        for (int i = 0; i < groups.length; i++) {
            // findViewHolderForAdapterPosition gives null for an unbound position, so this relies
            // on the wait above.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(groups[i][0], text(row, R.id.groupchat_groups_list_item_nameView));
            assertEquals(groups[i][1], text(row, R.id.groupchat_groups_list_item_membernumView));
            assertEquals(groups[i][2], text(row, R.id.groupchat_groups_list_item_createTimeView));
            assertEquals(i == 0, shown(row.findViewById(R.id.groupchat_groups_list_item_ownerView)));
            assertEquals(i == 1, shown(row.findViewById(R.id.groupchat_groups_list_item_silentIconView)));
        }
        // Three, not four: the stale 500001 was overwritten rather than kept beside the server's
        // copy.
        assertEquals(3, provider.size());
        assertEquals("Tom's Team", provider.getGroupInfoByGid("500001").getG_name());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The title extra is the name plus the member count in parentheses: Weekend Hikers with 4
        // members gives Weekend Hikers(4).
        assertEquals(Arrays.asList("500002", "Weekend Hikers(4)"), ActivityIntents.readGroupChattingExtras(chat));

        // A detached fragment's view is gone, and so is its observer.
        FragmentManager fm = activity.getSupportFragmentManager();
        // commitNow applies the detach immediately, so the check below needs no looper idling.
        fm.beginTransaction().detach(fm.findFragmentById(R.id.contentLayout)).commitNow();
        assertEquals(false, ViewModelProviders.of(activity).get(GroupsViewModel.class).getGroupsLiveData().hasObservers());
    }

    @Test
    public void userWithoutGroupsCreatesOneFromTheEmptyState() {
        UserRegisterDTO newUser = new UserRegisterDTO();
        newUser.setNickname("Newbie");
        newUser.setUser_psw("pw");
        HttpRestHelper.registerUser(newUser);
        signIn("400007", "pw");

        // Launched without an intent, so the back button is expected hidden, unlike the first
        // test.
        GroupsActivity activity = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.groupchat_groups_list_listView);
        View create = activity.findViewById(R.id.groupchat_groups_list_view_addGroupLL);
        waitUntil(() -> shown(create));
        assertEquals(false, shown(list));
        assertEquals(false, shown(activity.findViewById(R.id.title_bar_back)));

        create.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GroupMemberActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(0, ActivityIntents.readGroupMemberSelectExtras(picker.intent).get(0));
        // The mask drops the upper 16 bits, where FragmentActivity packs a fragment index when a
        // fragment starts an activity for result, leaving the fragment's own code 1016.
        assertEquals(1016, picker.requestCode & 0xffff);

        // The group is created on the server directly because the picker never runs; RESULT_OK
        // then makes the screen reload and find it.
        HttpRestHelper.createGroup("400007", "Newbie", new ArrayList<>(List.of("400001")));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals(false, shown(create));
    }
}
