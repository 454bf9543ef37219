/*
 * Holds one shared empty composable lambda that renders nothing.
 */
package ui.common

import androidx.compose.runtime.Composable

internal object Item11UntitledSingletons {
    val itemLambda: @Composable () -> Unit = {}
}
