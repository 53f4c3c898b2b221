package com.ixvivel.libs.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Clipboard, number parsing and the QQ chat / QQ group links.
 */
public class CommonUtil {

    public static void copyTOClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever is on the clipboard; "text" is only the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static float string2float(String value) {
        // Throws NumberFormatException on text that is not a number, and NullPointerException on
        // null.
        return Float.parseFloat(value);
    }

    /**
     * Opens a QQ chat with the given number; with showTip a toast says so when QQ is not installed.
     */
    public static void openQQ(Context context, String qq, boolean showTip) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1"));
        try {
            // Throws ActivityNotFoundException when no installed app handles the mqqwpa scheme.
            context.startActivity(intent);
        } catch (Exception e) {
            if (showTip) {
                ToastUtil.showToastShort(context, "未安装手机QQ或版本不支持");
            }
        }
    }

    /**
     * Opens QQ's page for joining the group with the given key: 0 when it was opened, -1 when QQ
     * is not installed.
     */
    public static int joinGroup(Context context, String key) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            context.startActivity(intent);
            return 0;
        } catch (Exception e) {
            // Unlike openQQ, this toast is always shown.
            ToastUtil.showToastShort(context, "未安装手机QQ或版本不支持");
            return -1;
        }
    }
}
