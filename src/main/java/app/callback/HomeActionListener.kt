/*
 * Callback contract with a single no-argument method, onAction, for implementers to handle.
 */
package app.callback

interface HomeActionListener {
    fun onAction()
}
