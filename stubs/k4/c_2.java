/*
 * Stand-in for ML Kit text recognition (its Chinese model is not served, and the served one needs
 * native code that does not load on the JVM), under the shrunk names the app calls. It reads no
 * text: every image gives an empty result.
 */
package k4;

import w2.h_2;

/** The recognizer (ML Kit's TextRecognizer). */
public class c_2 {
    public h_2<a_2> g(i4.a_2 image) {
        return new h_2<>(new a_2(""), null);
    }
}
