/*
 * Signs in a user, builds the friend list activity, and waits until the list holds more than five
 * items and has rows laid out. It then prints the title bar text and one line per attached row.
 * The uid and password come from the uid and password system properties, with defaults 400001 and
 * pass1. Each printed line is the text of that row's visible TextViews, collected depth-first by
 * texts and separated by two spaces.
 */
package com.selsatec.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.logic.contact.FriendListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import testsupport.ServerTestBase;

/**
 * The start (README): the stand-in server, a seeded user signed in, the launcher activity, and what its
 * screen shows, printed row by row.
 */
@Config(qualifiers = "h1200dp")
public class StartApp extends ServerTestBase {
    @Test
    public void run() {
        signIn(System.getProperty("uid", "400001"), System.getProperty("password", "pass1"));
        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.usersRecyclerView);
        // Both conditions are needed: the item count can pass before any row is laid out, and the
        // loop below reads only attached children. The tall h1200dp screen lets more rows be
        // attached at once.
        waitUntil(() -> list.getAdapter().getItemCount() > 5 && list.getChildCount() > 0);
        System.out.println("== " + ((TextView) activity.findViewById(R.id.title_bar_title)).getText() + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getChildAt(i), row);
            System.out.println(row.toString().trim());
        }
    }

    /**
     * Skips a view that is not VISIBLE together with its whole subtree, so hidden badges or flags
     * add no text. Views that are neither TextView nor ViewGroup add nothing.
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append("  ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
