/*
 * Hosts the friend list screen. initViews sets a custom title bar with no back button and places a
 * FriendListFragment, with its letter index bar shown, into the content area. It then hands that
 * fragment to a FriendListPresenter and initialises the presenter straight away.
 */
package com.selsatec.chat.logic.contact;

import android.os.Bundle;

import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.chat.R;

import presenter.FriendListPresenter;

/**
 * 好友列表界面，列表内容由 {@link FriendListFragment} 提供。
 */
public class FriendListActivity extends ActivityRoot {

    private FriendListPresenter presenter = null;

    private FriendListFragment friendFragment = null;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBarResId = R.id.contact_list_activity_titleBar;
        setContentView(R.layout.contact_list_activity);
        setTitle(R.string.portal_activity_partner);
        useCustomTitleBar = true;
        getCustomTitleBar().setLeftBackButtonVisible(false);

        friendFragment = new FriendListFragment().setShowIndexBar(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, friendFragment).commit();

        presenter = new FriendListPresenter(this, friendFragment);
        presenter.init();
    }
}
