/*
 * Each invocation returns a fresh Compose MutableState whose value starts as false.
 */
package app.privacy.consents

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FalseStateFactoryAlt : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
