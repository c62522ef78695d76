/*
 * Checks that SplashActivity's lifecycleSubject emits every LifecycleEvent exactly once, in
 * declared order, as the activity runs from setup through destroy.
 */
package app.lifecycle.activity

import app.lifecycle.event.LifecycleEvent
import com.sensetime.heze.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LifecycleActivityTest {

    @Test
    fun emitsEachCallbackInOrder() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        val events = ArrayList<LifecycleEvent>()
        // Subscribing before setup() lets the list catch the callbacks that setup() itself drives.
        controller.get().lifecycleSubject.subscribe { events.add(it) }
        controller.setup().pause().stop().destroy()
        assertEquals(LifecycleEvent.values().toList(), events)
    }
}
