/*
 * Interface typed by the kind of lifecycle event; it declares no methods.
 */
package app.lifecycle;

public interface LifecycleProvider<E> {
}
