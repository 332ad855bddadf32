package com.selsatec.android.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 以 ArrayList 为数据的 ListView / GridView 适配器基类，getView 由子类实现。
 * <p>
 * listData starts as getItems(), an empty list unless a subclass overrides it. setListData does
 * not notify; callers call notifyDataSetChanged() themselves.
 */
public abstract class ArrayListAdapter extends BaseAdapter {

    protected Activity context;
    protected LayoutInflater layoutInflater;
    protected int itemLayoutId;
    protected ArrayList listData;

    public ArrayListAdapter(Activity context, int itemLayoutId) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.itemLayoutId = itemLayoutId;
        this.listData = getItems();
    }

    /**
     * 初始数据（构造时调用），默认为一个新的空列表。
     */
    protected ArrayList getItems() {
        return new ArrayList();
    }

    public ArrayList getListData() {
        return listData;
    }

    public void setListData(ArrayList listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
