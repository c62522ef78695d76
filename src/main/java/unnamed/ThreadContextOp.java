package unnamed;

import g.a.b.ThreadState;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.ThreadContextElement;

/**
 * Two-argument fold step over context elements. Only thread-context elements touch the state, and each
 * advances the shared cursor index by one.
 */
public final class ThreadContextOp extends Lambda implements Function2 {
    /**
     * Stateless shared instances: all state lives in the ThreadState passed as the fold's
     * accumulator.
     */
    public static final ThreadContextOp RESTORE = new ThreadContextOp(0);
    public static final ThreadContextOp UPDATE = new ThreadContextOp(1);
    public final int id;

    public ThreadContextOp(int i) {
        super(2);
        this.id = i;
    }

    // 0 hands each saved value back to its element; 1 saves each element's returned value
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Restore must visit elements in the same order the update did, since both use the cursor
        // index. For example, three elements saved to values[0..2] are restored from values[0..2] in order.
        switch (this.id) {
            case 0:
                ThreadState state = (ThreadState) obj;
                CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                if (element instanceof ThreadContextElement) {
                    ((ThreadContextElement) element).restoreThreadContext(state.context(), state.values[state.index++]);
                }
                // Returns the same state so the fold carries it to the next element.
                return state;
            case 1:
                ThreadState state2 = (ThreadState) obj;
                CoroutineContext.Element element2 = (CoroutineContext.Element) obj2;
                if (element2 instanceof ThreadContextElement) {
                    // Fills slot index, then moves to index+1; an n below the number of
                    // thread-context elements throws ArrayIndexOutOfBoundsException.
                    state2.values[state2.index++] = ((ThreadContextElement) element2).updateThreadContext(state2.context());
                }
                return state2;
            default:
                throw null;

        }
    }
}
