/*
 * Wraps a lambda in a named class whose invoke simply calls it.
 */
package app.records.screen

internal class WrapperAction(private val action: () -> Unit) : () -> Unit { override fun invoke() = action() }
