/*
 * Reads and writes plain text on the system clipboard through the application context; reading
 * returns an empty string until privacy consent is given.
 */
package net.belvonix.zuhaobang.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import net.belvonix.zuhaobang.MainApplication;

public abstract class ClipboardUtil {

    public static String getClipboardText() {
        if(!DeviceUtil.isAgreePrivacy()){
            return "";
        }
        String text = "";
        ClipboardManager clipboard = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();
            // Only the first clip item is read and its text trimmed; an empty or non-text item
            // leaves the result as the empty string.
            if (clip != null && clip.getItemCount()>0) {
                ClipData.Item item = clip.getItemAt(0);
                if (!TextUtils.isEmpty(item.getText())) {
                    text = item.getText().toString().trim();
                }
            }
        }
        return text;
    }

    public static void setClipboardText(String text){
        ClipboardManager clipboard = (ClipboardManager) MainApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Replaces the whole primary clip, and unlike reading, writing is not gated on privacy
            // consent.
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
        }
    }
}
