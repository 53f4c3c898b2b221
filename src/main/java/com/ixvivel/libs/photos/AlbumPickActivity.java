package com.ixvivel.libs.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvivel.libs.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * PhotoPicker.goAlbum's album: opens the system's picture picker and answers the picked picture
 * as a file path under "select_result" (the picture is copied into the app's cache, so a
 * content:// answer from any gallery becomes a readable file). An empty list means the copy failed.
 */
public class AlbumPickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the picker is already open and its answer still
        // arrives here.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back, or an answer without a uri, becomes RESULT_CANCELED with no extra.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        try {
            File dir = new File(getCacheDir(), "album");
            dir.mkdirs();
            // The millisecond name keeps picks apart; the .jpg suffix is used whatever the picked
            // format is.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            FileUtils.copy(getContentResolver().openInputStream(data.getData()), file);
            paths.add(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.EXTRA_RESULT, paths));
        finish();
    }
}
