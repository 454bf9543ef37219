/*
 * Storage for a session's context id and its last-active value.
 */
package infinity

interface SessionStore {
    fun setContextId(contextId: String)
    fun updateLastActive()
    fun getLastActiveId(): Long
}
