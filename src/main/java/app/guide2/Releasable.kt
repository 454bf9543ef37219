/*
 * Lets an adapter's owner make it drop its click listener.
 */
package app.guide2

interface Releasable {
    fun release()
}
