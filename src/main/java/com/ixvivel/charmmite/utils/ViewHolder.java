/*
 * Caches a list row and its child views. get inflates a row only when the adapter has none to
 * recycle and stores the holder in the row's tag, which later calls read back. getView looks each
 * id up once and then serves it from a SparseArray.
 */
package com.ixvivel.charmmite.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表行的通用 ViewHolder：行视图只填充一次，子视图按 id 缓存
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get recovers this holder from a recycled convertView, so any convertView
        // passed to get must have come from here.
        convertView.setTag(this);
    }

    /**
     * 取得行的 ViewHolder：convertView 为空时新建，否则复用它的
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    /**
     * 行内 id 对应的子视图
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        // An id with no matching view caches null, so it is searched again on the next call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }
}
