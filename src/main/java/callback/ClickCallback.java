package callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The app's {@code () -> Unit}: a tap or a completion with nothing to hand on. */
public interface ClickCallback extends Function0<Unit> {
}
