/*
 * Shows a placeholder that fills the available space and centres its content. The content is a
 * message from a string resource and, when an icon resource is given, that icon beneath it. The
 * tinted flag chooses between the theme's onBackground colour and the drawable's own colours.
 */
package ui.common

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import ui.theme.Gen8Sizes

@Composable
fun emptyView(
    @StringRes text: Int,
    @DrawableRes icon: Int? = null,
    tinted: Boolean = true

) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(all = Gen8Sizes.paddingS),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(id = text),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
        // A null icon skips the Icon entirely and leaves only the message.
        if (icon != null) {
            // The icon is decorative, so it has a null contentDescription, and its top padding
            // separates it from the text. With tinted false, Color.Unspecified draws the drawable
            // in its own colours.
            Icon(
                modifier = Modifier.padding(top = Gen8Sizes.paddingS),
                painter = painterResource(id = icon),
                contentDescription = null,
                tint = if (tinted) MaterialTheme.colorScheme.onBackground else Color.Unspecified
            )
        }
    }
}
