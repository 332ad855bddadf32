/*
 * Hosts the group list by placing a GroupsFragment into the content layout. A flag read from the
 * intent decides whether the page acts as a root: as a root, pressing back goes home and the title
 * bar hides its back button. A ListPageHelper is then created for the activity and fragment, and
 * its init callback does nothing.
 */
package com.selsatec.chat.logic.sns_group;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;

import app.intents.ActivityIntents;
import helpers.ListPageHelper;

import java.util.ArrayList;

/**
 * 「群聊」主页面：内嵌 {@link GroupsFragment} 展示群列表。
 * <p>
 * 作为首页 Tab 打开时不显示返回按钮；否则显示返回按钮。
 */
public class GroupsActivity extends ActivityRoot {

    /**
     * Stays true when the intent supplies no value.
     */
    private boolean isRoot = true;
    private GroupsFragment groupsFragment = null;
    private ListPageHelper pageHelper = null;

    @Override
    protected void initDataFromIntent() {
        ArrayList goHome = ActivityIntents.readGoHomeOnBackPressed(getIntent());
        // Only the first element is used; an empty list leaves the default.
        if (goHome.size() > 0) {
            isRoot = (Boolean) goHome.get(0);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBarResId = R.id.groupchat_groups_list_view_titleBar;
        setContentView(R.layout.groupchat_groups_activity);
        setTitle("群聊");

        goHomeOnBackPressed = isRoot;
        getCustomTitleBar().setLeftBackButtonVisible(!isRoot);

        groupsFragment = new GroupsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentLayout, groupsFragment)
                .commit();
        // The helper is created after the fragment transaction is committed, and its init-done
        // hook is left empty.
        pageHelper = new ListPageHelper(this, groupsFragment) {
            @Override
            protected void onInitDone() {
            }
        };
        pageHelper.init();
    }
}
