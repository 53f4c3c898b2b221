package com.ixvivel.charmmite.view;

/**
 * Released TouchView: fades it back from the pressed look to fully opaque.
 */
class PressUpRunnable implements Runnable {
    private final TouchView view;

    PressUpRunnable(TouchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Same fade as a cancelled press: 0.5 back to 1.
        view.alphaAnimation(view, 0.5f, 1f);
    }
}
