/*
 * Sets the given flag to true when invoked; it never clears it.
 */
package app.records.screen

import androidx.compose.runtime.MutableState

internal class ShowFlagAction(private val flag: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { flag.value = true }
}
