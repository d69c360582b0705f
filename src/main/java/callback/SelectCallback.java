package callback;

import kotlin.jvm.functions.Function1;

/**
 * The app's {@code (Any?) -> Any?}: a choice or a result handed on. Raw on purpose, so that Java
 * callers can pass it where a typed one-argument function is expected (an error handler, a
 * selection listener).
 */
@SuppressWarnings("rawtypes")
public interface SelectCallback extends Function1 {
}
