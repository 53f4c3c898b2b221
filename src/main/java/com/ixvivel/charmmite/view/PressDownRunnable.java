package com.ixvivel.charmmite.view;

/**
 * Pressed look of a TouchView: fades it to half transparency.
 */
class PressDownRunnable implements Runnable {
    private final TouchView view;

    PressDownRunnable(TouchView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Fades from 1 to 0.5; the release and cancel runnables reverse it.
        view.alphaAnimation(view, 1f, 0.5f);
    }
}
