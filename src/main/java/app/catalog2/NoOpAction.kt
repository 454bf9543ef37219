/*
 * Shared no-argument action that does nothing, for places that need a callback.
 */
package app.catalog2

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
