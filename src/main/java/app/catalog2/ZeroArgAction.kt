/*
 * Wraps a no-argument callback and calls it on each invocation.
 */
package app.catalog2

internal class ZeroArgAction(private val callback: () -> Unit) : () -> Unit {
    override fun invoke() {
        this.callback()
    }
}
