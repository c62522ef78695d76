/*
 * Tests how ThreadState is folded over a coroutine context with ThreadContextOp. UPDATE sets each
 * ThreadLocal element's new value and saves the old values in state, in context order. RESTORE,
 * replayed from index 0, puts those old values back. It also checks that both ThrowableHandler
 * values return null for an exception they are given.
 */
package unnamed

import g.a.b.ThreadState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement
import kotlin.coroutines.CoroutineContext
import org.junit.Assert.*
import org.junit.Test

class ContextFoldTest {

    /**
     * fold needs a function of state and element; the op is cast to that type unchecked, so a
     * mismatch shows only at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private fun CoroutineContext.foldWith(state: ThreadState, op: ThreadContextOp) =
        fold(state, op as (ThreadState, CoroutineContext.Element) -> ThreadState)

    @Test
    fun updateSavesEachThreadValueAndRestorePutsThemBack() {
        val first = ThreadLocal<String>().apply { set("first old") }
        val second = ThreadLocal<String>().apply { set("second old") }
        // The dispatcher between the two elements is not a thread-local element; a state of size 2
        // and a final index of 2 show that it is skipped.
        val context = first.asContextElement("first new") + Dispatchers.Unconfined + second.asContextElement("second new")
        val state = ThreadState(context, 2)

        context.foldWith(state, ThreadContextOp.UPDATE)
        assertEquals(listOf("first new", "second new"), listOf(first.get(), second.get()))
        assertEquals(listOf("first old", "second old"), state.values.toList())
        assertEquals(2, state.index)

        // RESTORE reads the saved values with the same index counter, so it must start again at 0.
        state.index = 0
        context.foldWith(state, ThreadContextOp.RESTORE)
        assertEquals(listOf("first old", "second old"), listOf(first.get(), second.get()))
    }

    @Test
    fun throwableHandlersSwallowWhatTheyGet() {
        // Both handlers must swallow the exception and return null rather than rethrow it.
        assertEquals(listOf(null, null), listOf(ThrowableHandler.IGNORE, ThrowableHandler.IGNORE_ALT).map { it.invoke(IllegalStateException()) })
    }
}
