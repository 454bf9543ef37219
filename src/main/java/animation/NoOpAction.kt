/*
 * Provides one shared function object that does nothing when invoked.
 */
package animation

object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
