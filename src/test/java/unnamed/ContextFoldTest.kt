package unnamed

import g.a.b.v
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement
import kotlin.coroutines.CoroutineContext
import org.junit.Assert.*
import org.junit.Test

class ContextFoldTest {

    @Suppress("UNCHECKED_CAST")
    private fun CoroutineContext.foldWith(state: v, op: ChannelBufferOp) =
        fold(state, op as (v, CoroutineContext.Element) -> v)

    @Test
    fun updateSavesEachThreadValueAndRestorePutsThemBack() {
        val first = ThreadLocal<String>().apply { set("first old") }
        val second = ThreadLocal<String>().apply { set("second old") }
        val context = first.asContextElement("first new") + Dispatchers.Unconfined + second.asContextElement("second new")
        val state = v(context, 2)

        context.foldWith(state, ChannelBufferOp.UPDATE)
        assertEquals(listOf("first new", "second new"), listOf(first.get(), second.get()))
        assertEquals(listOf("first old", "second old"), state.a.toList())
        assertEquals(2, state.b)

        state.b = 0
        context.foldWith(state, ChannelBufferOp.RESTORE)
        assertEquals(listOf("first old", "second old"), listOf(first.get(), second.get()))
    }

    @Test
    fun throwableHandlersSwallowWhatTheyGet() {
        assertEquals(listOf(null, null), listOf(ThrowableHandler.IGNORE, ThrowableHandler.IGNORE_ALT).map { it.invoke(IllegalStateException()) })
    }
}
