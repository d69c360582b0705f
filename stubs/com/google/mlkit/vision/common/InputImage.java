/*
 * Stand-in for ML Kit text recognition (com.google.mlkit): its Chinese recognizer is not served,
 * and the served one needs ML Kit's runtime and native code, which do not load on the JVM. It
 * reads no text: every image gives an empty result, in a (served) Play services Task that has
 * already succeeded.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/** An image to read. */
public class InputImage {
    public final Bitmap bitmap;
    public final int rotation;

    private InputImage(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    /** From a bitmap turned by rotation degrees. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotation) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        return new InputImage(bitmap, rotation);
    }
}
