/*
 * Draws a fixed-height info bar with a text label that fills the free width and an optional
 * settings icon button at the end. The caller owns all state, and the bar only reports settings
 * taps through onSettingsButtonClick.
 */
package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.glide.Drawables
import ui.theme.Gen8Sizes

@Composable
fun ScreenInfoView(
    modifier: Modifier = Modifier,
    screenInfo: String,
    showSettingsButton: Boolean,
    onSettingsButtonClick: () -> Unit,
) {
    // The row's height is the shared button height, so the bar lines up with the icon button;
    // items align to the top, so the text centers itself.
    Row(
        modifier = modifier.background(color = MaterialTheme.colorScheme.outlineVariant).height(Gen8Sizes.instance.buttonHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Weight 1f lets the text take all the width the button leaves, which keeps the button
        // pinned to the end.
        Text(
            text = screenInfo,
            modifier =
                Modifier.weight(1f)
                    .align(Alignment.CenterVertically)
                    .padding(horizontal = Gen8Sizes.instance.paddingS),
            style = MaterialTheme.typography.labelLarge,
        )

        // When this is false, the text widens to fill the whole bar.
        if (showSettingsButton) {
            IconButton(onClick = { onSettingsButtonClick() }) {
                Icon(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    painter = painterResource(Drawables.settingsIcon),
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onBackground,
                )
            }
        }
    }
}
