/*
 * Stand-in for ML Kit text recognition (its Chinese model is not served, and the served one needs
 * native code that does not load on the JVM), under the shrunk names the app calls. It reads no
 * text: every image gives an empty result.
 */
package w2;

/** A task that has finished (ML Kit's Task): its listeners run at once. */
public class h_2<T> {
    public interface SuccessListener<T> {
        void onSuccess(T result);
    }

    public interface FailureListener {
        void onFailure(Exception e);
    }

    public interface CanceledListener {
        void onCanceled();
    }

    private final T result;
    private final Exception error;

    public h_2(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public h_2<T> f(SuccessListener<T> listener) {
        if (error == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public h_2<T> e(FailureListener listener) {
        if (error != null) {
            listener.onFailure(error);
        }
        return this;
    }

    public h_2<T> b(CanceledListener listener) {
        return this;
    }
}
