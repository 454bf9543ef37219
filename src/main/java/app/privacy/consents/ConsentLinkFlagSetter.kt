/*
 * Link handler that ignores both arguments; each call sets the held flag to true.
 */
package app.privacy.consents

import androidx.compose.runtime.MutableState

internal class ConsentLinkFlagSetter(private val state: MutableState<Boolean>) : (String, String) -> Unit {
    override fun invoke(link: String, text: String) {
        state.value = true
    }
}
