package com.ixvivel.libs.photos;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.ixvivel.charmmite.R;

/**
 * The "take a photo / pick from the album" dialog. All its buttons (btn_camera, btn_album and
 * cancel) go to the caller's listener, which cancels the dialog and acts on the button's id.
 */
public class PhotoDialogUtil {

    public static Dialog makeDialogForGetPic(Activity activity, View.OnClickListener listener) {
        // The layout must hold all three ids, or findViewById returns null and setting the
        // listener throws.
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photo_dialog_layout);
        dialog.findViewById(R.id.btn_camera).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_album).setOnClickListener(listener);
        // Cancel goes to the same listener; its id matches neither picture button.
        dialog.findViewById(R.id.photo_dialog_btn_cancel).setOnClickListener(listener);
        return dialog;
    }
}
