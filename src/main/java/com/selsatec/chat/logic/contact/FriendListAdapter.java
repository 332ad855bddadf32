/*
 * Backs a RecyclerView that holds three bands in order: header rows, friend rows and footer rows.
 * Positions map onto the bands by counting. getItemViewType encodes the band in the view type: the
 * header index (below 100) for headers, 100 for every friend, and 200 plus the footer index for
 * footers. onCreateViewHolder decodes that type to inflate the row and build its holder, using
 * reflection for headers and footers, and wires each row's clicks to the ItemClickListener.
 * onBindViewHolder finds the band from the holder's class and indexes into the matching list.
 */
package com.selsatec.chat.logic.contact;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.contact.viewholder.FriendItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.foot.FooterItemViewHolder;
import com.selsatec.chat.logic.contact.viewholder.head.HeaderItemViewHolder;

import contactitem.FooterItemData;
import contactitem.FriendListItem;
import contactitem.HeaderItemData;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String LOG_TAG = FriendListAdapter.class.getSimpleName();

    // 一堆通讯录item头布局显示数据列表
    protected List headers; //用于保存通讯录头部布局的视图和数据

    // 通讯录item数据列表
    protected List data;

    protected List footers; //用于保存通讯录尾部布局的视图和数据

    // 上下文
    protected Fragment fragment;

    /**
     * Null until setItemClickListener is called. Every click handler checks it, so clicks before
     * then do nothing.
     */
    protected ItemClickListener itemClickListener;

    public FriendListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    public void addFooter(Class viewHolderClass, int layoutId, FooterItemData extraData) {
        if (footers == null) {
            footers = new ArrayList();
        }
        // The new footer goes after every existing row, so its position is the total count taken
        // before the add. For example, 4 headers, 10 friends and no footers give position 14.
        int index = getHeaderCount() + getDataCount() + getFooterCount();
        footers.add(new FooterInfo(viewHolderClass, layoutId, extraData));
        notifyItemInserted(index);
    }

    public void addHeader(Class viewHolderClass, int layoutId, HeaderItemData extraData) {
        if (headers == null) {
            headers = new ArrayList();
        }
        // The header is appended after the existing headers, which moves every friend and footer
        // row down by one.
        int index = getHeaderCount();
        headers.add(new HeaderInfo(viewHolderClass, layoutId, extraData));
        notifyItemInserted(index);
    }

    public int getFooterCount() {
        return footers == null ? 0 : footers.size();
    }

    public int getDataItemCount() {
        return getDataCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 headers, 10 friends and 1 footer: positions 0–3 return 0–3, positions 4–13 return
        // 100, and position 14 returns 200. The scheme only decodes correctly while there are
        // fewer than 100 headers and fewer than 100 friends' worth of offset between 100 and 200
        // is unused.
        if (position < getHeaderCount()) {
            return position;
        }
        else if (position - getHeaderCount() < getDataCount()) {
            return 100;
        }
        else {
            return position - getHeaderCount() - getDataCount() + 200;
        }
    }

    public List getData() {
        return data;
    }

    /**
     * Keeps the header's holder class and layout and swaps only its data. The index is also the
     * header's adapter position, because headers come first. headers must already hold that index.
     */
    public void updateHeader(int index, HeaderItemData extraData) {
        HeaderInfo info = (HeaderInfo) headers.get(index);
        headers.set(index, new HeaderInfo(info.viewHolderClass, info.layoutId, extraData));
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // 绑定数据列表
        if (viewHolder instanceof FriendItemViewHolder) {
            FriendItemViewHolder fivh = (FriendItemViewHolder) viewHolder;
            // Friend rows start after the headers, so the data index is the position minus the
            // header count.
            FriendListItem fli = (FriendListItem) this.data.get(position - getHeaderCount());
            fivh.onBind(fli);
        }
        // 绑定头部数据信息
        else if (viewHolder instanceof HeaderItemViewHolder) {
            HeaderInfo info = (HeaderInfo) headers.get(position);
            ((HeaderItemViewHolder) viewHolder).onBind(info.info);
        }
        // 绑定尾部数据信息
        else if (viewHolder instanceof FooterItemViewHolder) {
            // The footer index is the position minus all header and friend rows in front of it.
            FooterInfo info = (FooterInfo) footers.get(position - getHeaderCount() - getDataCount());
            ((FooterItemViewHolder) viewHolder).onBind(info.info);
        }
    }

    // 创建并初始化ViewHolder
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup liewGroup, int viewType) {
        // Types below 100 are header indexes, so the header list supplies this row's layout and
        // holder class.
        if (viewType < 100) { // special items
            HeaderInfo info = (HeaderInfo) headers.get(viewType);
            View view = LayoutInflater.from(fragment.getActivity()).inflate(info.layoutId, liewGroup, false);
            HeaderItemViewHolder holder;
            try {
                // The holder class must have a public constructor taking (Fragment,
                // FriendListAdapter, View). Any reflection failure is logged and rethrown, so a
                // wrong class fails as soon as its row is first created.
                holder = (HeaderItemViewHolder) info.viewHolderClass.getConstructor(Fragment.class,
                        FriendListAdapter.class,
                        View.class).newInstance(fragment, this, view);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                throw new RuntimeException("创建 header viewHolder 失败了", e.getCause());
            }

            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // The position is read at click time, so it stays correct after rows move. For
                    // header rows it equals the header index.
                    itemClickListener.onHeaderClick(holder.getAdapterPosition());
                }
            });

            return holder;
        } else if (viewType == 100) { //normal items,好友
            View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.contact_item_friend, liewGroup, false);
            FriendItemViewHolder holder = new FriendItemViewHolder(fragment, this, view);

            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    // The data list is read at click time, and the header count is subtracted to
                    // map the adapter position back to a friend.
                    itemClickListener.onFriendClick((FriendListItem) data.get(adapterPosition - getHeaderCount()));
                }
            });

            return holder;
        } else {
            // Any type that is neither a header index nor 100 is treated as a footer and decoded
            // by removing the 200 offset.
            FooterInfo info = (FooterInfo) footers.get(viewType - 200);
            View view = LayoutInflater.from(fragment.getActivity()).inflate(info.layoutId, liewGroup, false);
            FooterItemViewHolder holder;
            try {
                holder = (FooterItemViewHolder) info.viewHolderClass.getConstructor(Fragment.class, FriendListAdapter.class, View.class).newInstance(fragment,
                        this, view);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                throw new RuntimeException("创建 footer viewHolder 失败了", e.getCause());
            }

            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // The listener receives a footer index, not an adapter position.
                    itemClickListener.onFooterClick(holder.getAdapterPosition() - getHeaderCount() - getDataCount());
                }
            });

            return holder;
        }
    }

    public int getHeaderCount() {
        return headers == null ? 0 : headers.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the given list object itself and redraws every row. Later changes to that list appear
     * only after another notify call.
     */
    public void setData(List data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    private int getDataCount() {
        return data == null ? 0 : data.size();
    }

    static class FooterInfo {
        Class viewHolderClass;
        int layoutId;
        FooterItemData info;

        public FooterInfo(Class viewHolderClass, int layoutId, FooterItemData info) {
            this.viewHolderClass = viewHolderClass;
            this.layoutId = layoutId;
            this.info = info;
        }
    }

    static class HeaderInfo {
        Class viewHolderClass;
        int layoutId;
        HeaderItemData info;

        public HeaderInfo(Class viewHolderClass, int layoutId, HeaderItemData info) {
            this.viewHolderClass = viewHolderClass;
            this.layoutId = layoutId;
            this.info = info;
        }
    }

    public interface ItemClickListener {
        void onFriendClick(FriendListItem item);

        void onHeaderClick(int index);

        void onFooterClick(int index);
    }

}
