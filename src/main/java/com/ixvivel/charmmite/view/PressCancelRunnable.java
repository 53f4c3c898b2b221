package com.ixvivel.charmmite.view;

/**
 * Cancelled press on a TouchView: drops the pressed look, fading back to fully opaque.
 */
class PressCancelRunnable implements Runnable {
    private final TouchView view;

    PressCancelRunnable(TouchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Starts from 0.5, the pressed alpha, whatever the view's current alpha is.
        view.alphaAnimation(view, 0.5f, 1f);
    }
}
