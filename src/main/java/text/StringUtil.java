/*
 * Static null-or-length-zero check; the class cannot be instantiated.
 */
package text;

public final class StringUtil {
    private StringUtil() {
    }

    /** Null or no characters. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
