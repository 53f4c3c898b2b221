package com.ixvivel.libs.views.frescophotoview;

import com.ixvivel.image.cache.disk.DiskCacheUtils;
import com.ixvivel.libs.utils.FileUtils;

import java.io.File;

/**
 * Background part of a save: copies the image's cached original into the dialog's save folder as
 * the given file name, unless it is there already, and reports to the dialog's handler.
 */
class SaveImageRunnable implements Runnable {
    private final FrescoBigerDialog dialog;
    private final String url;
    private final String filename;

    SaveImageRunnable(FrescoBigerDialog dialog, String url, String filename) {
        this.dialog = dialog;
        this.url = url;
        this.filename = filename;
    }

    @Override
    public void run() {
        // saveBmpPath is joined as it is, so it must end with a separator: "dir/" + "a.jpg".
        String path = dialog.saveBmpPath + filename;
        // An existing file is never overwritten; the dialog only hears that it was saved before.
        if (FileUtils.isExistFile(path)) {
            dialog.handler.sendEmptyMessage(DialogHandler.MSG_SAVED_BEFORE);
            return;
        }
        // Not in the disk cache (the page never finished loading) counts as a failed save.
        File original = DiskCacheUtils.getCachedFile(url);
        // 1 is the failure result; otherwise copyFile's own result is passed on.
        int result = original == null ? 1 : FileUtils.copyFile(original.getAbsolutePath(), dialog.saveBmpPath, filename);
        // This runs off the main thread, so it reports through the handler: arg1 is the result,
        // obj the full path.
        dialog.handler.obtainMessage(DialogHandler.MSG_SAVE_RESULT, result, 0, path).sendToTarget();
    }
}
