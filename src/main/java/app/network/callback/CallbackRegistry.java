package app.network.callback;

import app.dispatch.ListenerDispatcher;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CallbackRegistry {
    private static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    /**
     * Passes the entry at the given position to the dispatcher.
     * 
     * @param index position in the list
     * @return always null
     */
    public static ResponseHandle dispatch(int index) {
        // index must lie from 0 to count() minus one. Otherwise get throws
        // IndexOutOfBoundsException before anything is dispatched.
        ListenerDispatcher.dispatch(listeners.get(index));
        return null;
    }

    /**
     * @return current number of entries in the list
     */
    public static int count() {
        return listeners.size();
    }
}
