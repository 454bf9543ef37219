/*
 * Holds one shared composable lambda that shows the channel filter label text in bodyMedium,
 * tinted with the theme's tertiary color.
 */
package ui.common

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.glide.StringResources

internal object ChannelTextFieldSingletons {
    /**
     * As an object property it is built once, so every caller passes the same lambda instance.
     */
    val labelLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(id = StringResources.channelFilterLabel),
            style =
                MaterialTheme.typography.bodyMedium.copy(
                    color = MaterialTheme.colorScheme.tertiary,
                ),
        )
    }
}
