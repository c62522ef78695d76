/*
 * Lifecycle stages emitted by LifecycleActivity, listed in the order they occur.
 */
package app.lifecycle.event;

public enum LifecycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
