package errors;

import java.util.function.Consumer;

/**
 * Where the app's uncaught errors go: the handler that the application sets sees each one before
 * the thread's previous handler does.
 */
public final class ErrorConsumer {
    private static volatile Consumer<Object> errorHandler;

    private ErrorConsumer() {
    }

    public static synchronized void setErrorHandler(Consumer<Object> handler) {
        boolean installed = errorHandler != null;
        errorHandler = handler;
        if (installed) {
            return;
        }
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Consumer<Object> current = errorHandler;
            if (current != null) {
                current.accept(throwable);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
