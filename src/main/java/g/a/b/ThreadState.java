package g.a.b;

import kotlin.coroutines.CoroutineContext;

/**
 * The thread state that ChannelBufferOp folds over a coroutine context: a holds the value each
 * thread-context element returned when updated, b is the cursor into a, and a() is the context.
 */
public final class v {
    public final Object[] a;
    public int b;
    private final CoroutineContext context;

    public v(CoroutineContext context, int n) {
        this.context = context;
        this.a = new Object[n];
    }

    public final CoroutineContext a() {
        return context;
    }
}
