/*
 * Each invocation creates a new Compose MutableState whose value starts as false.
 */
package app.privacy.consents

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FalseStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
