package app.network.callback;

/** A handle on a dispatched response; CallbackRegistry.dispatch hands out none yet. */
public interface ResponseHandle {
}
