/*
 * Singleton zero-argument action whose invocation has no effect at all.
 */
package app.privacy.consents

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
