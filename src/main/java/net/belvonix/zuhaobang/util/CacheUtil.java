package net.belvonix.zuhaobang.util;

import java.io.File;

/** The app's cache folders: their size and their clearing, and the digest used as a key. */
public final class CacheUtil {
    private CacheUtil() {
    }

    /** Total bytes of the files under dir; 0 for a missing one. */
    public static long getSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Deletes everything under dir; dir itself stays. */
    public static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            clear(child);
            child.delete();
        }
    }

    /** The MD5 digest of text, as 32 lowercase hex digits. */
    public static String digest(String text) {
        return Md5Util.md5(text);
    }
}
