package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Gets a picture from the camera (request 701; the photo is written to getCameraPath()) or from
 * the album (request 702; the result carries the picked file paths under "select_result").
 * The fragment forms ask from the fragment, so that its onActivityResult gets the answer.
 */
public class PhotoPicker {
    public static final int REQUEST_CAMERA = 701;
    public static final int REQUEST_ALBUM = 702;
    public static final String EXTRA_RESULT = "select_result";

    private static PhotoPicker instance;
    /**
     * Overwritten by every camera request; only the latest path is kept.
     */
    private String cameraPath;

    /**
     * Created lazily. synchronized, so two threads cannot create two instances.
     */
    public static synchronized PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    /** The file the last camera request writes its photo to. */
    public String getCameraPath() {
        return cameraPath;
    }

    public void goCamera(Activity activity) {
        activity.startActivityForResult(cameraIntent(activity), REQUEST_CAMERA);
    }

    public void goCamera(Fragment fragment) {
        // Started from the fragment so the answer reaches its onActivityResult. The fragment must
        // be attached for getActivity().
        fragment.startActivityForResult(cameraIntent(fragment.getActivity()), REQUEST_CAMERA);
    }

    private Intent cameraIntent(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "camera");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // Stored before the camera starts, so the result handler can read getCameraPath(). A
        // second request before the answer replaces it.
        cameraPath = file.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * @param mode     PhotoSelectConfig.FUNCTION_SELECT_SINGLEPIC
     * @param selected paths picked before (none are preselected in the system's picker)
     */
    public void goAlbum(Activity activity, int mode, ArrayList<String> selected) {
        activity.startActivityForResult(new Intent(activity, AlbumPickActivity.class), REQUEST_ALBUM);
    }

    /**
     * The answer arrives under REQUEST_ALBUM, with the paths under EXTRA_RESULT.
     */
    public void goAlbum(Fragment fragment, int mode, ArrayList<String> selected) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AlbumPickActivity.class), REQUEST_ALBUM);
    }
}
