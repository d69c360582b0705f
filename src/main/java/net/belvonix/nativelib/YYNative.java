/*
 * Binds two native calls to the yynative library, which is loaded when the class initializes.
 */
package net.belvonix.nativelib;

public abstract  class YYNative {

    static {
        System.loadLibrary("yynative");
    }

    public static native String sign(String url);

    public static native String getDeviceParam();
}
