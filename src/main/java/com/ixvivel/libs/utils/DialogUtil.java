/*
 * Every showDialog overload funnels into the private show and differs only in how it adapts its
 * listener types into one View.OnClickListener and one DialogInterface.OnCancelListener. show
 * first closes any earlier prompt, inflates the layout, hides buttons without text and gives both
 * visible buttons one shared click wrapper. That wrapper dismisses the dialog unless keepOpen is
 * set and then forwards the clicked view, so callers tell ok from cancel by view id. The static
 * dialog field is the only state shared between calls.
 */
package com.ixvivel.libs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivel.charmmite.R;

/**
 * The app's prompt dialog (dialog_prompt_layout): optional title, message, an ok and a cancel
 * button, each button shown only when it has a text. One prompt is open at a time; cancelDialog
 * closes it. The callers use several listener forms, all mapped onto this dialog. Flags, in order:
 * cancelable (back key), canceledOnTouchOutside, message centred, keep open after a button click.
 */
public class DialogUtil {

    /**
     * The prompt last shown. A button click dismisses the dialog without clearing this, so it may
     * still reference a dismissed dialog until cancelDialog or the next show replaces it.
     */
    private static Dialog dialog;

    /** Both buttons: which is 0 for ok, 1 for cancel. */
    public static abstract class OnClickDialogClickListener implements View.OnClickListener {
        public abstract void onClick(int which);

        @Override
        public void onClick(View v) {
            // Every view other than the ok button maps to 1.
            onClick(v.getId() == R.id.dialog_prompt_btn_ok ? 0 : 1);
        }
    }

    /** The ok button only. */
    public static abstract class OnDialogOKClickListener implements View.OnClickListener {
        public abstract void onOKClick();

        @Override
        public void onClick(View v) {
            // A cancel click reaches this listener too but is ignored.
            if (v.getId() == R.id.dialog_prompt_btn_ok) {
                onOKClick();
            }
        }
    }

    /** The cancel button, and the dialog cancelled by back or outside touch. */
    public interface OnDialogCancelClickListener {
        void onCancelClick();
    }

    /** The dialog cancelled by back or outside touch. */
    public interface OnDialogCancelListener {
        void onCancel();
    }

    public static void showDialog(Activity activity, String msg, String okText, String cancelText,
                                  View.OnClickListener listener) {
        // Message-only form: no title, cancelable by back and outside touch, centred message,
        // closes on click, no cancel callback.
        show(activity, null, msg, okText, cancelText, listener, true, true, true, false, null);
    }

    public static void showDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                  View.OnClickListener listener, boolean cancelable) {
        // Outside touch never cancels and the message is left-aligned.
        show(activity, title, msg, okText, cancelText, listener, cancelable, false, false, false, null);
    }

    public static void showDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                  View.OnClickListener listener, boolean cancelable, boolean outside) {
        show(activity, title, msg, okText, cancelText, listener, cancelable, outside, false, false, null);
    }

    public static void showDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                  View.OnClickListener listener, boolean cancelable, boolean outside,
                                  boolean centerMsg, boolean keepOpen, final OnDialogCancelListener cancelListener) {
        // Cancel by back or outside touch is forwarded; button clicks, the cancel button included,
        // go only to listener.
        show(activity, title, msg, okText, cancelText, listener, cancelable, outside, centerMsg, keepOpen,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancelListener.onCancel();
                    }
                });
    }

    public static void showDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                  final View.OnClickListener listener, boolean cancelable, boolean outside,
                                  boolean centerMsg, boolean keepOpen, final OnDialogCancelClickListener cancelListener) {
        // The cancel button goes to cancelListener instead of listener, so onCancelClick fires
        // both for that button and for a back or outside cancel.
        show(activity, title, msg, okText, cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_prompt_btn_cancel) {
                    cancelListener.onCancelClick();
                } else {
                    listener.onClick(v);
                }
            }
        }, cancelable, outside, centerMsg, keepOpen, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelListener.onCancelClick();
            }
        });
    }

    public static void showDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                  DialogInterface.OnClickListener okListener, boolean cancelable) {
        // No cancel listener: the cancel button just closes the dialog and a back-key cancel
        // reports nothing.
        showDialog(activity, title, msg, okText, cancelText, okListener, cancelable, false, false, false, null);
    }

    public static void showDialog(Activity activity, String title, String msg, String okText, String cancelText,
                                  final DialogInterface.OnClickListener okListener, boolean cancelable, boolean outside,
                                  boolean centerMsg, boolean keepOpen, final DialogInterface.OnClickListener cancelListener) {
        // Ok goes to okListener as BUTTON_POSITIVE, cancel to cancelListener as BUTTON_NEGATIVE
        // when one is given, and a back or outside cancel is reported the same way.
        show(activity, title, msg, okText, cancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_prompt_btn_ok) {
                    // Passes the static field, which show set to this dialog before it was
                    // displayed.
                    okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                } else if (cancelListener != null) {
                    cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        }, cancelable, outside, centerMsg, keepOpen, cancelListener == null ? null : new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cancelListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /** Closes the open prompt, if any. */
    public static void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private static void show(Activity activity, String title, String msg, String okText, String cancelText,
                             final View.OnClickListener listener, boolean cancelable, boolean outside,
                             boolean centerMsg, final boolean keepOpen, DialogInterface.OnCancelListener cancelListener) {
        // Dismisses and forgets any earlier prompt so at most one is open.
        cancelDialog();
        final Dialog d = new Dialog(activity, R.style.dialog_prompt_style);
        d.setContentView(R.layout.dialog_prompt_layout);
        TextView titleView = (TextView) d.findViewById(R.id.dialog_prompt_tv_title);
        // The title view is only made visible here; with an empty title it keeps the layout's own
        // visibility.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        TextView msgView = (TextView) d.findViewById(R.id.dialog_prompt_tv_msg);
        msgView.setText(msg);
        // Left alignment still centres the text vertically.
        msgView.setGravity(centerMsg ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Dismiss runs before the caller's listener, and dismiss does not fire the
        // OnCancelListener, so a button click never also reaches the cancel callback.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keepOpen) {
                    d.dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        setButton((TextView) d.findViewById(R.id.dialog_prompt_btn_ok), okText, click);
        setButton((TextView) d.findViewById(R.id.dialog_prompt_btn_cancel), cancelText, click);
        d.setCancelable(cancelable);
        // Outside-touch cancel needs back-key cancel too: cancelable false with outside true
        // allows neither.
        d.setCanceledOnTouchOutside(cancelable && outside);
        d.setOnCancelListener(cancelListener);
        // Set before show so the DialogInterface overload can hand this dialog to its listeners.
        dialog = d;
        d.show();
        // Width is four fifths of the screen, e.g. 1080 px gives 864 px; height wraps the content.
        d.getWindow().setLayout(ScreenInfo.getInstance(activity).screenWidth * 4 / 5,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private static void setButton(TextView button, String text, View.OnClickListener click) {
        // Null or empty text hides the button with GONE and leaves it without a click handler.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(click);
        }
    }
}
