/*
 * Two one-argument functions that take a Throwable, discard it and return null, so IGNORE and
 * IGNORE_ALT behave the same.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ThrowableHandler extends Lambda implements Function1 {
    public static final ThrowableHandler IGNORE = new ThrowableHandler(0);
    public static final ThrowableHandler IGNORE_ALT = new ThrowableHandler(1);
    public final int id;

    public ThrowableHandler(int i) {
        super(1);
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0:
                // The cast still runs, so a non-Throwable argument throws ClassCastException.
                Throwable th = (Throwable) obj;
                return null;
            case 1:
                Throwable th2 = (Throwable) obj;
                return null;
            default:
                // Any other id throws NullPointerException.
                throw null;
        }
    }
}
