package unnamed;

import f.c.g_2;
import f.e.a.p;
import f.e.b.i;

import g.a.b.v;
import g.a.qa;
import g.a.y;

/**
 * Two-argument fold step over context elements. Only qa elements touch the state, and each
 * advances the shared cursor b by one.
 */
public final class ChannelBufferOp extends i implements p {
    public static final ChannelBufferOp RESTORE = new ChannelBufferOp(0);
    public static final ChannelBufferOp UPDATE = new ChannelBufferOp(1);
    public final int id;

    public ChannelBufferOp(int i) {
        super(2);
        this.id = i;
    }

    // 0 hands each saved value back to its element; 1 saves each element's returned value
    @Override
    public final Object a(Object obj, Object obj2) {
        // Restore must visit elements in the same order the update did, since both use the cursor
        // b. For example, three qa elements saved to a[0..2] are restored from a[0..2] in order.
        switch (this.id) {
            case 0:
                v state = (v) obj;
                g_2.a_2 element = (g_2.a_2) obj2;
                if (element instanceof qa) {
                    g_2 context = state.a();
                    int i = state.b;
                    state.b = i + 1;
                    ((y) element).a(context, state.a[i]);
                }
                return state;
            case 1:
                v state2 = (v) obj;
                g_2.a_2 element2 = (g_2.a_2) obj2;
                if (element2 instanceof qa) {
                    g_2 context2 = state2.a();
                    Object savedValue = ((y) element2).a(context2);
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
