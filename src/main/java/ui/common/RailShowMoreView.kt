/*
 * Builds the card at the end of a rail that opens more content: the whole card is one clickable
 * column with two uppercased string resources stacked at its bottom-left.
 */
package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.glide.StringResources
import java.util.Locale
import components.Gen8Card
import ui.theme.Gen8Sizes

@Composable
fun RailShowMoreView(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Gen8Card(
        modifier = modifier
    ) {
        // fillMaxHeight combined with Arrangement.Bottom pushes the labels to the bottom of the
        // card. Because clickable comes before padding, the padded edges also respond to clicks.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .clickable(onClick = { onClick() })
                .padding(start = Gen8Sizes.instance.paddingS, end = Gen8Sizes.instance.paddingXs)
                .padding(vertical = Gen8Sizes.instance.paddingXs),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start,
        ) {
            // Uppercasing uses the device's default locale, so the casing rules follow the user's
            // language.
            Text(
                text = stringResource(StringResources.showMoreLabel).uppercase(Locale.getDefault()),
                style = MaterialTheme.typography.bodyLarge
            )
            // The title uses a larger style than the label above it, making it the dominant line.
            Text(
                text = stringResource(StringResources.showMoreTitle).uppercase(Locale.getDefault()),
                style = MaterialTheme.typography.headlineSmall
            )
        }
    }
}
