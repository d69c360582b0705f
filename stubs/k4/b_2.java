/*
 * Stand-in for ML Kit text recognition (its Chinese model is not served, and the served one needs
 * native code that does not load on the JVM), under the shrunk names the app calls. It reads no
 * text: every image gives an empty result.
 */
package k4;

/** Makes recognizers (ML Kit's TextRecognition). */
public final class b_2 {
    private b_2() {
    }

    public static c_2 a(l4.a_2 options) {
        return new c_2();
    }
}
