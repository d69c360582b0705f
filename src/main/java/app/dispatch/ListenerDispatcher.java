package app.dispatch;

import android.os.Handler;
import android.os.Looper;

/** Hands a registered listener to the main thread: a Runnable is run there; other entries have nothing to run. */
public final class ListenerDispatcher {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ListenerDispatcher() {
    }

    /** True when the entry was posted. */
    public static boolean dispatch(Object listener) {
        if (!(listener instanceof Runnable)) {
            return false;
        }
        return MAIN.post((Runnable) listener);
    }
}
