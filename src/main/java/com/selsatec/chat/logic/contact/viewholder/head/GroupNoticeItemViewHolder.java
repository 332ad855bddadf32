/*
 * Header row for group notices. On each bind it takes the pending join-request count from its
 * header data and lets the shared base helper show or hide the badge.
 */
package com.selsatec.chat.logic.contact.viewholder.head;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.FriendListAdapter;

import contactitem.GroupNoticeHeaderData;
import contactitem.HeaderItemData;

/**
 * “群通知”行：显示待处理的入群请求数，为 0 时隐藏数字。
 */
public class GroupNoticeItemViewHolder extends HeaderItemViewHolder {

    private TextView tvCount = null;

    public GroupNoticeItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        this.tvCount = itemView.findViewById(R.id.contact_item_header_group_notice_countView);
    }

    @Override
    public void onBind(HeaderItemData data) {
        // The cast needs the adapter to bind this holder only with GroupNoticeHeaderData; any
        // other header data throws ClassCastException here.
        showCount(tvCount, ((GroupNoticeHeaderData) data).getPendingCount());
    }
}
