package com.ixvivel.charmmite.ui;

/**
 * Downloads in the web tab, handed to the system as in the in-app browser.
 */
final class DownloadListener extends WebDownloadListener {

    DownloadListener(WebFragment fragment) {
        // Takes the fragment's activity at construction, so the fragment must already be attached
        // by then.
        super(fragment.getActivity());
    }
}
