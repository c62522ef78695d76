package app.core.permission.listener

/**
 * Told when every requested permission is granted.
 */
interface PermissionListener {
    /**
     * Takes no arguments, so it cannot tell which permissions were granted.
     */
    fun allow()
}
