/*
 * Horizontal bar that builds one equal-width tab per NavigatorItem. Each tab is a FrameLayout
 * holding a centred label, a thin right-hand divider on all but the last tab, and a counter badge
 * on the tab whose link is "msg". select() marks one tab's whole subtree as selected, so
 * selector-based text colours follow it. Each tab's click is routed to a
 * NavigatorItemClickListener built with this view and the tab's position. The listener set through
 * the setter is kept in a field for code in this package.
 */
package com.ixvivel.charmmite.view.fragmentnavigaor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.charmmite.R;
import com.ixvivel.charmmite.bean.NavigatorItem;
import com.ixvivel.libs.utils.DensityUtils;

import java.util.List;

/**
 * 首页 activity navigator view
 */
public class BottomNavigatorView extends LinearLayout {

    /**
     * Badge of the "msg" tab; null until addNavigatorView has added such a tab, and if several
     * items have that link it holds the last one's badge.
     */
    private TextView newBadge;

    public BottomNavigatorView(Context context) {
        this(context, null);
    }

    public BottomNavigatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Sets the selected state on a group and on every descendant, not only on the group itself.
     */
    @SuppressWarnings("deprecation")
    private void setSubtreeSelected(View view, boolean selected) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setSelected(selected);
            for (int i = 0; i < group.getChildCount(); i++) {
                setSubtreeSelected(group.getChildAt(i), selected);
            }
        } else {
            view.setSelected(selected);
        }
    }

    /**
     * 添加底部首页的几项
     *
     * @param data
     */
    public void addNavigatorView(List<NavigatorItem> data) {
        // Old tabs are cleared first, so calling this again replaces the bar rather than appending
        // to it.
        removeAllViews();
        int size = data.size();
        Context context = getContext();
        for (int i = 0; i < size; i++) {
            NavigatorItem item = data.get(i);
            FrameLayout tab = new FrameLayout(context);
            // Zero width with weight 1 gives every tab an equal share of the bar's width.
            LayoutParams tabParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            tab.setLayoutParams(tabParams);
            TextView label = new TextView(context);
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            label.setLayoutParams(labelParams);
            label.setTextSize(14);
            label.setGravity(Gravity.CENTER);
            ColorStateList tabColor = getResources().getColorStateList(R.drawable.tab_text_selector);
            if (tabColor != null)
                label.setTextColor(tabColor);
            label.setText(item.getName());
            tab.addView(label);
            // The divider sits on the right edge of every tab except the last, so no line trails
            // the final tab; it is 0.8 dp wide.
            if (i < size - 1) {
                View divider = new View(context);
                FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams((int) DensityUtils.dip2px(context, 0.8f), FrameLayout.LayoutParams.MATCH_PARENT);
                dividerParams.gravity = Gravity.RIGHT;
                divider.setLayoutParams(dividerParams);
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.tab_bottom_line));
                tab.addView(divider);
            }
            // The badge is drawn over the label at the top right, 15 dp from the right and 10 dp
            // from the top, starting at "0".
            if ("msg".equals(item.getLink())) {
                newBadge = new TextView(context);
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                badgeParams.gravity = Gravity.RIGHT;
                badgeParams.rightMargin = (int) DensityUtils.dip2px(context, 15);
                badgeParams.topMargin = (int) DensityUtils.dip2px(context, 10);
                newBadge.setLayoutParams(badgeParams);
                newBadge.setBackgroundResource(R.drawable.ic_red_new);
                newBadge.setGravity(Gravity.CENTER);
                newBadge.setTextColor(ContextCompat.getColor(context, R.color.color_white_ffffff));
                newBadge.setTextSize(12);
                newBadge.setText("0");
                tab.addView(newBadge);
            }
            // The position passed here is the tab's index in data, the same index select() uses.
            tab.setOnClickListener(new NavigatorItemClickListener(this, i));
            addView(tab);

        }
    }

    /**
     * Exposes the "msg" badge so callers can change its count or visibility; may be null.
     */
    public TextView getNew(){
        return newBadge;
    }

    /**
     * 选择某项
     *
     * @param index
     */
    public void select(int index) {
        // An index outside 0..childCount-1 deselects every tab.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == index) {
                setSubtreeSelected(child, true);
            } else {
                setSubtreeSelected(child, false);
            }
        }
    }

    /**
     * Package-private and null until setOnBottomNavigatorViewItemClickListener is called.
     */
    OnItemClickListener itemClickListener;

    /**
     * 设置首页 navigator view 的点击事件监听器
     *
     * @param listener
     */
    public void setOnBottomNavigatorViewItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onBottomNavigatorViewItemClick(int index, View item);
    }

}
