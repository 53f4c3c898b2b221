package com.ixvivel.charmmite.view.fragmentnavigaor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixvivel.charmmite.adapter.NavigatorAdapter;

/**
 * Shows one tab fragment at a time in a container: the chosen one is added on first use (tagged by
 * its position) or shown, all others are hidden. The current position survives a saved state.
 */
public class FragmentSwitcher {

    private static final String EXTRA_CURRENT_POSITION = "fragment_switcher_current_position";

    private final FragmentManager fragmentManager;
    private final NavigatorAdapter adapter;
    private final int containerId;

    private int defaultPosition;
    /**
     * -1 means nothing chosen yet; setDefaultPosition replaces it only in that state.
     */
    private int currentPosition = -1;

    public FragmentSwitcher(FragmentManager fragmentManager, NavigatorAdapter adapter, int containerId) {
        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerId = containerId;
    }

    /**
     * Position shown first, while nothing has been shown yet.
     */
    public void setDefaultPosition(int position) {
        defaultPosition = position;
        if (currentPosition == -1) {
            currentPosition = position;
        }
    }

    /**
     * @param reset             drop the position's existing fragment and add a new one
     * @param allowingStateLoss commit even after the activity saved its state
     */
    public void showFragment(int position, boolean reset, boolean allowingStateLoss) {
        // Recorded before the transaction, so getCurrentPosition already reports the new position.
        currentPosition = position;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every position is visited so that exactly one fragment is visible. Positions never shown
        // stay un-added.
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(makeTag(i));
            if (i == position) {
                // With reset, the old instance is removed and a fresh adapter item is added under
                // the same tag, in one transaction.
                if (fragment != null && reset) {
                    transaction.remove(fragment);
                    fragment = null;
                }
                if (fragment == null) {
                    // The tag ties the fragment to its position; later calls and a restored
                    // FragmentManager find it by this tag.
                    transaction.add(containerId, adapter.getItem(i), makeTag(i));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Committed at once so getCurrentFragment finds a newly added fragment right away.
        if (allowingStateLoss) {
            transaction.commitNowAllowingStateLoss();
        } else {
            // Throws IllegalStateException if the activity has already saved its state.
            transaction.commitNow();
        }
    }

    public Fragment getCurrentFragment() {
        // While currentPosition is -1, the tag ends in ":-1" and null is returned.
        return fragmentManager.findFragmentByTag(makeTag(currentPosition));
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Shows again the position that was current when the state was saved.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Without a saved position, the default is shown. On a fresh start (null bundle)
            // nothing is shown here.
            showFragment(savedInstanceState.getInt(EXTRA_CURRENT_POSITION, defaultPosition), false, true);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_CURRENT_POSITION, currentPosition);
    }

    private String makeTag(int position) {
        // For example, container 2131 at position 1 gives "fragment_switcher:2131:1". The
        // container id keeps two switchers in one manager apart.
        return "fragment_switcher:" + containerId + ":" + position;
    }
}
