/*
 * Base list adapter: every row uses one layout, rows are recycled through ViewHolder.get, and a
 * subclass fills each row in convert with the item at that position.
 */
package com.ixvivel.charmmite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvivel.charmmite.utils.ViewHolder;

import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，由子类在 convert 中绑定数据
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected final Context context;
    /**
     * Not final, so a subclass can swap the list; a null list counts as zero rows.
     */
    protected List<T> datas;
    protected final int layoutId;

    public ListAdapter(Context context, List<T> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder viewHolder, T data, int position);
}
