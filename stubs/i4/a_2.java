/*
 * Stand-in for ML Kit text recognition (its Chinese model is not served, and the served one needs
 * native code that does not load on the JVM), under the shrunk names the app calls. It reads no
 * text: every image gives an empty result.
 */
package i4;

import android.graphics.Bitmap;

/** An image to read (ML Kit's InputImage). */
public class a_2 {
    public final Bitmap bitmap;
    public final int rotation;

    private a_2(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    /** From a bitmap turned by rotation degrees. */
    public static a_2 a(Bitmap bitmap, int rotation) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        return new a_2(bitmap, rotation);
    }
}
