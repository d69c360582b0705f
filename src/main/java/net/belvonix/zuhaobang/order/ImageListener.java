/*
 * Callbacks reporting a bitmap load's start, its bitmap or exception, and its finish.
 */
package net.belvonix.zuhaobang.order;

import android.graphics.Bitmap;

public interface ImageListener {
    void onStart();
    void onSuccess(Bitmap bitmap);
    void onError(Exception error);
    void onFinish();
}
