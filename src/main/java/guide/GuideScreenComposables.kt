/*
 * Holds a reusable composable lambda that draws a Material 3 divider.
 */
package guide

import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable

val guideDividerLambda: @Composable () -> Unit = {
    Divider()
}
