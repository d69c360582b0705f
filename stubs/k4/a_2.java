/*
 * Stand-in for ML Kit text recognition (its Chinese model is not served, and the served one needs
 * native code that does not load on the JVM), under the shrunk names the app calls. It reads no
 * text: every image gives an empty result.
 */
package k4;

/** The text read from an image (ML Kit's Text). */
public class a_2 {
    private final String text;

    public a_2(String text) {
        this.text = text;
    }

    public String a() {
        return text;
    }
}
