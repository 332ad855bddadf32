/*
 * Drives the friend list screen against seeded server data. open signs in as 400001 and waits for
 * nine adapter items: rows 0 to 3 are header rows, 4 to 7 are the four friends, and 8 is the
 * footer count. The tests check badges, section letters and online flags, check that a roster
 * change rebuilds sorted sections, check that detaching the fragment drops its LiveData observers,
 * and check that touching the letter bar scrolls to a section. row, shown and text read from view
 * holders, which exist only for laid-out positions. That is why most tests use the tall h1200dp
 * screen.
 */
package com.selsatec.chat.logic.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evaserver.chat.http.logic.dto.UserEntity;
import com.selsatec.android.widget.LetterIndexBar;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.viewmodel.FriendsViewModel;
import com.selsatec.chat.logic.contact.viewmodel.GroupNoticePendingViewModel;
import com.selsatec.chat.logic.sns_friend.FindFriendFormActivity;
import com.selsatec.chat.logic.sns_friend.FriendInfoActivity;
import com.selsatec.chat.logic.sns_friend.FriendsReqListActivity;
import com.selsatec.chat.logic.sns_group.GroupsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.intents.ActivityIntents;
import testsupport.ServerTestBase;

public class FriendListFragmentTest extends ServerTestBase {
    /**
     * Both fields are set by open; list is looked up again after the fragment's view is rebuilt.
     */
    private FriendListActivity activity;
    private RecyclerView list;

    private void open() {
        signIn("400001", "pass1");
        activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        list = activity.findViewById(R.id.usersRecyclerView);
        // Nine items: 4 header rows, plus 4 seeded friends, plus the footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 9 && list.getChildCount() > 0);
    }

    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void showsHeadersFriendsAndCountAndOpensEachScreen() {
        open();
        // The group notice badge can become visible after the list fills, so the test waits for it
        // before reading its count of 1.
        waitUntil(() -> shown(row(1), R.id.contact_item_header_group_notice_countView));
        assertEquals("1", text(row(1), R.id.contact_item_header_group_notice_countView));
        assertFalse(shown(row(0), R.id.contact_item_header_friendreq_countView));
        // Each entry is {section letter, nickname, "1" when online}. 张伟 appears under the "#"
        // section.
        String[][] friends = {{"A", "Alice", "1"}, {"B", "Bobby", "0"}, {"C", "Carol", "1"}, {"#", "张伟", "1"}};
        for (int i = 0; i < friends.length; i++) {
            View r = row(4 + i);
            assertEquals(friends[i][0], text(r, R.id.contact_item_categoryTextView));
            assertEquals(friends[i][1], text(r, R.id.contact_item_nameView));
            boolean online = friends[i][2].equals("1");
            assertEquals(online, shown(r, R.id.contact_item_friend_statusOnlineFlagView));
            assertEquals(!online, shown(r, R.id.contact_item_friend_statusOfflineFlagView));
        }
        // The footer counts friends only: 4, not the 9 adapter items.
        assertEquals("4位联系人", text(row(8), R.id.contact_item_footer_countView));

        // Indexes 0 to 3 are the screens expected from header rows 0 to 3. Index 4 is the screen
        // expected from a friend row.
        Class<?>[] screens = {FriendsReqListActivity.class, GroupNoticeActivity.class,
                FindFriendFormActivity.class, GroupsActivity.class, FriendInfoActivity.class};
        Intent started = null;
        for (int i = 0; i < screens.length; i++) {
            // Index 4 clicks adapter position 5, Bobby's row, so the last intent captured is the
            // friend info intent checked after the loop.
            row(i == 4 ? 5 : i).performClick();
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The groups screen intent must carry false at index 0 of its go-home-on-back extras.
            if (i == 3) {
                assertEquals(false, ActivityIntents.readGoHomeOnBackPressed(started).get(0));
            }
        }
        // started still holds the intent from the last iteration, the one opened by clicking
        // position 5.
        assertEquals("400003", ((UserEntity) ActivityIntents.readFriendInfoExtras(started).get(0)).getUser_uid());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void rosterChangeRebuildsSortedLetterSections() {
        open();
        ArrayList<UserEntity> roster = new ArrayList<>();
        for (String name : new String[]{"bob", "张", "Ben", "7up", "Amy"}) {
            UserEntity u = new UserEntity();
            u.setUser_uid("u" + name);
            u.setNickname(name);
            roster.add(u);
        }
        session().getFriendsListProvider().setRoster(roster);
        // Ten items: 4 headers, 5 friends and the footer. The child count must also reach 10,
        // because row() needs every position laid out.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() == 10);
        // Expected order is Amy, Ben and bob, compared without case, then the "#" section with 7up
        // before 张. A null letter means the category label is hidden because the row continues the
        // section above it; here bob follows Ben under B.
        String[][] rows = {{"A", "Amy"}, {"B", "Ben"}, {null, "bob"}, {"#", "7up"}, {null, "张"}};
        for (int i = 0; i < rows.length; i++) {
            View r = row(4 + i);
            assertEquals(rows[i][1], text(r, R.id.contact_item_nameView));
            assertEquals(rows[i][0] != null, shown(r, R.id.contact_item_categoryTextView));
            if (rows[i][0] != null) {
                assertEquals(rows[i][0], text(r, R.id.contact_item_categoryTextView));
            }
        }
        assertEquals("5位联系人", text(row(9), R.id.contact_item_footer_countView));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void recreatedViewLeavesNoObserversOfTheOldView() {
        open();
        // These are the activity-scoped ViewModels, so their LiveData can still be checked after
        // the fragment's view is gone.
        FriendsViewModel friends = ViewModelProviders.of(activity).get(FriendsViewModel.class);
        GroupNoticePendingViewModel notices = ViewModelProviders.of(activity).get(GroupNoticePendingViewModel.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.contentLayout);
        // commitNow applies the detach at once, destroying the fragment's view. Neither LiveData
        // may keep an observer tied to that view.
        fm.beginTransaction().detach(fragment).commitNow();
        assertFalse(friends.getFriendsDataReloadLiveData().hasObservers());
        assertFalse(notices.getPendingCountLiveData().hasObservers());

        // Re-attaching builds a new view hierarchy, so list must be found again. The old reference
        // points at the destroyed RecyclerView.
        fm.beginTransaction().attach(fragment).commitNow();
        list = activity.findViewById(R.id.usersRecyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 9 && list.getChildCount() > 0);
        waitUntil(() -> shown(row(1), R.id.contact_item_header_group_notice_countView));
    }

    @Test
    @Config(qualifiers = "h150dp")
    public void letterBarScrollsToTheLetterSection() {
        // The short h150dp screen fits only a few rows, so a jump shows up as a change in the
        // first visible position.
        open();
        LetterIndexBar bar = activity.findViewById(R.id.quickIndexBar);
        TextView bigLetter = activity.findViewById(R.id.indexLetterTextView);
        // Cell 4 is C (0 ↑, 1 ☆, 2 A, 3 B, 4 C). The big letter shows C, and Carol's row at
        // position 6 moves to the top.
        touch(bar, MotionEvent.ACTION_DOWN, 4);
        assertEquals("C", bigLetter.getText().toString());
        assertEquals(View.VISIBLE, bigLetter.getVisibility());
        assertEquals(6, firstVisible());
        // Cell 27 is Z, which has no section. The list stays at position 6.
        touch(bar, MotionEvent.ACTION_MOVE, 27);
        assertEquals(6, firstVisible());
        // ☆ scrolls to position 4, the first friend row.
        touch(bar, MotionEvent.ACTION_MOVE, 1);
        assertEquals(4, firstVisible());
        // Cell 28, #, scrolls to position 7, the 张伟 row.
        touch(bar, MotionEvent.ACTION_MOVE, 28);
        assertEquals(7, firstVisible());
        // ↑ scrolls back to position 0, the top of the list.
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        assertEquals(0, firstVisible());
        // Lifting the finger hides the big letter again.
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals(View.GONE, bigLetter.getVisibility());
    }

    /** Touches the bar in the middle of the cell of letter number index (0 "↑", 1 "☆", 2 "A" ... 28 "#"). */
    private static void touch(LetterIndexBar bar, int action, int index) {
        // Splits the bar's height into 29 equal cells and aims at the centre of cell index. For
        // example, with a height of 290 px, index 4 gives y = 4.5 * 290 / 29 = 45.
        float y = (index + 0.5f) * bar.getHeight() / 29;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, y, 0));
    }

    private int firstVisible() {
        // A scroll request takes effect only at the next layout pass, so the position is read only
        // once no layout is pending.
        waitUntil(() -> !list.isLayoutRequested());
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }
}
