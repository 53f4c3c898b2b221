package com.ixvivel.libs.views.supertoast;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivel.charmmite.R;

/**
 * The app's toasts: a new one replaces the one showing, and cancelAllSuperToasts withdraws it
 * (used when the app exits). With an icon the toast is a centred box with the icon above the text.
 */
public class SuperToast {

    /**
     * Only the toast made here is held and cancelled; null when none is held.
     */
    private static Toast current;

    public static void show(Context context, CharSequence text, int duration, int iconRes) {
        // Cancelled first, so the new toast replaces the old one at once instead of queueing
        // behind it.
        cancelAllSuperToasts();
        // The application context keeps the static toast from holding an Activity.
        Context app = context.getApplicationContext();
        Toast toast;
        // iconRes 0 means no icon: the system's standard toast.
        if (iconRes == 0) {
            toast = Toast.makeText(app, text, duration);
        } else {
            TextView view = new TextView(app);
            // 16dp: 48 px at density 3; the icon's gap above the text is half of it.
            int padding = (int) (16 * app.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setBackgroundResource(R.drawable.bg_icon_toast);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            view.setCompoundDrawablePadding(padding / 2);
            view.setText(text);
            toast = new Toast(app);
            toast.setView(view);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        current = toast;
        toast.show();
    }

    public static void cancelAllSuperToasts() {
        if (current != null) {
            current.cancel();
            current = null;
        }
    }
}
