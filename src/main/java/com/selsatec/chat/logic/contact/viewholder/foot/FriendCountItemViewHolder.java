/*
 * Footer row that shows how many friends the adapter holds. The count is read from the adapter on
 * every bind, not from the footer data.
 */
package com.selsatec.chat.logic.contact.viewholder.foot;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.FriendListAdapter;

import contactitem.FooterItemData;

/**
 * 列表底部的联系人总数，例如 “12位联系人”。
 */
public class FriendCountItemViewHolder extends FooterItemViewHolder {

    private TextView tvCount = null;

    public FriendCountItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(fragment, adapter, itemView);
        // Looked up once here so that each bind only sets text. The layout the adapter inflates
        // for this row must contain this id.
        this.tvCount = itemView.findViewById(R.id.contact_item_footer_countView);
    }

    @Override
    public void onBind(FooterItemData data) {
        // adapter.setData 会 notifyDataSetChanged，所以好友数变化后这里会被重新绑定
        tvCount.setText(adapter.getDataItemCount() + "位联系人");
    }
}
