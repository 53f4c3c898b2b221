package com.ixvivel.charmmite.ui;

import android.os.Build;
import android.view.View;

import com.ixvivel.charmmite.R;
import com.ixvivel.libs.photos.PhotoPicker;
import com.ixvivel.libs.photos.PhotoSelectConfig;

/**
 * The web tab's photo dialog buttons: camera (request 701) or album (request 702), both asked
 * from the fragment so that its onActivityResult hands the picture to the page.
 */
final class PickPhotoListener implements View.OnClickListener {
    private final WebFragment fragment;

    PickPhotoListener(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Every button closes the dialog first, cancel included, so it never stays open over the
        // camera or the album.
        fragment.pickDialog.cancel();
        switch (v.getId()) {
            case R.id.btn_camera:
                PhotoPicker.getInstance().goCamera(fragment);
                break;
            case R.id.btn_album:
                PhotoPicker.getInstance().goAlbum(fragment, PhotoSelectConfig.FUNCTION_SELECT_SINGLEPIC, null);
                break;
            default:
                // Any other id (the dialog's cancel button) hands null to the chrome client
                // instead of a picture; API 21 and later use setOnReceiveValue5.
                if (Build.VERSION.SDK_INT >= 21) {
                    fragment.chromeClient.setOnReceiveValue5(null);
                } else {
                    fragment.chromeClient.setOnReceiveValue(null);
                }
                break;
        }
    }
}
