package g.a.b;

import kotlin.coroutines.CoroutineContext;

/**
 * The thread state that ThreadContextOp folds over a coroutine context: values holds the value each
 * thread-context element returned when updated, index is the cursor into values, and context() is the context.
 */
public final class ThreadState {
    public final Object[] values;
    public int index;
    private final CoroutineContext context;

    public ThreadState(CoroutineContext context, int n) {
        this.context = context;
        // Needs one slot per thread-context element in the context; index starts at 0 and must
        // stay below n.
        this.values = new Object[n];
    }

    public final CoroutineContext context() {
        return context;
    }
}
