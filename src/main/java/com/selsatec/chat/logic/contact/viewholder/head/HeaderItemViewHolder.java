/*
 * Base class for the header rows of the contact list. It keeps the fragment and adapter for
 * subclasses and declares the per-row bind hook. It also offers one helper that turns a count into
 * a badge that disappears when the count is zero.
 */
package com.selsatec.chat.logic.contact.viewholder.head;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.logic.contact.FriendListAdapter;

import contactitem.HeaderItemData;

/**
 * 通讯录头部行的 ViewHolder 基类。
 * <p>
 * FriendListAdapter 通过反射调用 (Fragment, FriendListAdapter, View) 构造方法创建子类实例，
 * 所以每个子类都必须有这个 public 构造方法。点击由 adapter 处理，这里不设监听。
 */
public abstract class HeaderItemViewHolder extends RecyclerView.ViewHolder {

    protected Fragment fragment;
    protected FriendListAdapter adapter;

    public HeaderItemViewHolder(Fragment fragment, FriendListAdapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.adapter = adapter;
    }

    /**
     * Subclasses cast data to the header type they expect, so the adapter must pair each holder
     * with its matching data type.
     */
    public abstract void onBind(HeaderItemData data);

    /**
     * 显示行上的数字，为 0 时隐藏。
     */
    protected static void showCount(TextView countView, int count) {
        countView.setText(String.valueOf(count));
        // GONE rather than INVISIBLE, so a hidden badge takes no space. A count of 0 or below
        // hides it; a count of 3 shows "3".
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
