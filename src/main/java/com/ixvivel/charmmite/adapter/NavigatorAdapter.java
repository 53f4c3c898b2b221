package com.ixvivel.charmmite.adapter;

import android.support.v4.app.Fragment;

import com.ixvivel.charmmite.bean.NavigatorItem;
import com.ixvivel.charmmite.ui.DiscoveryFragment;
import com.ixvivel.charmmite.ui.MessageFragment;
import com.ixvivel.charmmite.ui.WebFragment;

import java.util.List;

/**
 * One tab fragment per menu entry: the links discovery and msg are the built-in tabs, any other
 * link opens in a web tab.
 */
public class NavigatorAdapter {

    private final List<NavigatorItem> items;

    public NavigatorAdapter(List<NavigatorItem> items) {
        this.items = items;
    }

    /**
     * items must not be null.
     */
    public int getCount() {
        return items.size();
    }

    public Fragment getItem(int position) {
        NavigatorItem item = items.get(position);
        // Links are matched exactly and case-sensitively. Any other link, including null, opens in
        // a web tab.
        if ("discovery".equals(item.getLink())) {
            return DiscoveryFragment.newInstance(item.getName());
        } else if ("msg".equals(item.getLink())) {
            return MessageFragment.newInstance(item.getName());
        }
        // Each call builds a new fragment.
        return WebFragment.newInstance(item.getLink(), item.getName());
    }
}
