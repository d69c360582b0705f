/*
 * Stand-in for ML Kit text recognition (com.google.mlkit): its Chinese recognizer is not served,
 * and the served one needs ML Kit's runtime and native code, which do not load on the JVM. It
 * reads no text: every image gives an empty result, in a (served) Play services Task that has
 * already succeeded.
 */
package com.google.mlkit.vision.text;

import android.app.Activity;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.Executor;

/** The recognizer. */
public class TextRecognizer {
    public Task<Text> process(InputImage image) {
        return new Succeeded<>(new Text(""));
    }

    /** A task that has succeeded: its success listeners run at once, the others never. */
    private static final class Succeeded<T> extends Task<T> {
        private final T result;

        Succeeded(T result) {
            this.result = result;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            listener.onSuccess(result);
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
            return addOnSuccessListener(listener);
        }

        @Override
        public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
            executor.execute(() -> listener.onSuccess(result));
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
            return this;
        }

        @Override
        public Task<T> addOnCanceledListener(OnCanceledListener listener) {
            return this;
        }

        @Override
        public Exception getException() {
            return null;
        }

        @Override
        public T getResult() {
            return result;
        }

        @Override
        public <X extends Throwable> T getResult(Class<X> type) {
            return result;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }
    }
}
