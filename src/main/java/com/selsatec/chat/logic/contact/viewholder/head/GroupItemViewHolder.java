/*
 * Header row for group chats. The layout supplies all of its content, so binding does nothing; the
 * row only needs the constructor the adapter calls reflectively.
 */
package com.selsatec.chat.logic.contact.viewholder.head;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.selsatec.chat.logic.contact.FriendListAdapter;

import contactitem.HeaderItemData;

/**
 * “群聊”行：固定内容，无需绑定数据。
 */
public class GroupItemViewHolder extends HeaderItemViewHolder {

    public GroupItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    @Override
    public void onBind(HeaderItemData data) {
    }
}
