/*
 * Stand-in for ML Kit text recognition (com.google.mlkit): its Chinese recognizer is not served,
 * and the served one needs ML Kit's runtime and native code, which do not load on the JVM. It
 * reads no text: every image gives an empty result, in a (served) Play services Task that has
 * already succeeded.
 */
package com.google.mlkit.vision.text.chinese;

/** The options of a recognizer of Chinese text. */
public class ChineseTextRecognizerOptions {
    public static class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
