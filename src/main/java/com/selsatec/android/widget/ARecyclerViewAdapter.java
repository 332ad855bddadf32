package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 List 为数据的 RecyclerView 适配器基类，onCreateViewHolder 由子类实现。
 * <p>
 * setListData stores the list and calls onListDataChanged(); the caller notifies the adapter.
 * onBindViewHolder makes a click on the row call the OnItemClickListener with its position.
 */
public abstract class ARecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity context;
    protected LayoutInflater layoutInflater;
    protected int itemLayoutId;
    protected List listData = new ArrayList();

    private final OnItemClickListener onItemClickListener;

    public ARecyclerViewAdapter(Activity context, int itemLayoutId, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
        this.onItemClickListener = onItemClickListener;
    }

    public List getListData() {
        return listData;
    }

    public void setListData(List listData) {
        this.listData = listData;
        onListDataChanged();
    }

    /**
     * setListData 之后调用（此时尚未通知列表刷新）。
     */
    protected void onListDataChanged() {
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position is read at click time, so it stays right after rows move.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(pos);
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
