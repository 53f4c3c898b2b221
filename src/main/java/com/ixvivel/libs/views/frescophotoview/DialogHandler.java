package com.ixvivel.libs.views.frescophotoview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvivel.libs.utils.DialogUtil;
import com.ixvivel.libs.utils.ToastUtil;

/**
 * Shows on the main thread the outcome that SaveImageRunnable reports for a save.
 */
class DialogHandler extends Handler {
    static final int MSG_SAVED_BEFORE = 1;
    /** arg1: the copy's result (0 saved, -1 card unavailable, else failed); obj: the saved file's path. */
    static final int MSG_SAVE_RESULT = 2;

    private final FrescoBigerDialog dialog;

    DialogHandler(FrescoBigerDialog dialog) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress dialog closes on every message, before the outcome is shown.
        dialog.saveDialog.dismiss();
        // MSG_SAVED_BEFORE ignores arg1 and obj.
        if (msg.what == MSG_SAVED_BEFORE) {
            ToastUtil.showToastShort(dialog.activity, "图片已保存过！");
        } else if (msg.arg1 == 0) {
            // Only an ok button; back key and outside touch also close it.
            DialogUtil.showDialog(dialog.activity, null, "图片保存成功！保存在：\n\n" + msg.obj
                    , "确定", null, null, true, true);
        } else if (msg.arg1 == -1) {
            ToastUtil.showToastShort(dialog.activity, "图片保存失败，内存卡不可用！");
        } else {
            ToastUtil.showToastShort(dialog.activity, "图片保存失败！");
        }
    }
}
