/*
 * Header row for new friend requests. On each bind it takes the unread count from its header data
 * and lets the shared base helper show or hide the badge.
 */
package com.selsatec.chat.logic.contact.viewholder.head;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.FriendListAdapter;

import contactitem.FriendReqHeaderData;
import contactitem.HeaderItemData;

/**
 * “新的朋友”行：显示未读好友请求数，为 0 时隐藏数字。
 */
public class FriendRequestItemViewHolder extends HeaderItemViewHolder {

    private TextView tvCount = null;

    public FriendRequestItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        this.tvCount = itemView.findViewById(R.id.contact_item_header_friendreq_countView);
    }

    @Override
    public void onBind(HeaderItemData data) {
        // The cast needs the adapter to bind this holder only with FriendReqHeaderData; any other
        // header data throws ClassCastException here.
        showCount(tvCount, ((FriendReqHeaderData) data).getUnreadCount());
    }
}
