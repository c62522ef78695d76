package unnamed;

import g.a.b.v;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.ThreadContextElement;

/**
 * Two-argument fold step over context elements. Only thread-context elements touch the state, and each
 * advances the shared cursor b by one.
 */
public final class ChannelBufferOp extends Lambda implements Function2 {
    public static final ChannelBufferOp RESTORE = new ChannelBufferOp(0);
    public static final ChannelBufferOp UPDATE = new ChannelBufferOp(1);
    public final int id;

    public ChannelBufferOp(int i) {
        super(2);
        this.id = i;
    }

    // 0 hands each saved value back to its element; 1 saves each element's returned value
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Restore must visit elements in the same order the update did, since both use the cursor
        // b. For example, three qa elements saved to a[0..2] are restored from a[0..2] in order.
        switch (this.id) {
            case 0:
                v state = (v) obj;
                CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                if (element instanceof ThreadContextElement) {
                    CoroutineContext context = state.a();
                    int i = state.b;
                    state.b = i + 1;
                    ((ThreadContextElement) element).restoreThreadContext(context, state.a[i]);
                }
                return state;
            case 1:
                v state2 = (v) obj;
                CoroutineContext.Element element2 = (CoroutineContext.Element) obj2;
                if (element2 instanceof ThreadContextElement) {
                    CoroutineContext context2 = state2.a();
                    Object savedValue = ((ThreadContextElement) element2).updateThreadContext(context2);
                    int i2 = state2.b;
                    state2.b = i2 + 1;
                    state2.a[i2] = savedValue;
                }
                return state2;
            default:
                throw null;

        }
    }
}
