/*
 * Stand-in for ML Kit text recognition (its Chinese model is not served, and the served one needs
 * native code that does not load on the JVM), under the shrunk names the app calls. It reads no
 * text: every image gives an empty result.
 */
package l4;

/** The recognizer's options (ML Kit's Chinese text recognizer options). */
public class a_2 {
    /** Builder. */
    public static class a_3 {
        public a_2 a() {
            return new a_2();
        }
    }
}
