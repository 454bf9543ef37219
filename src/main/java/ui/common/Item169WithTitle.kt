/*
 * Renders a card with a cropped image at a fixed wide aspect ratio, an optional progress bar along
 * its bottom edge, and a title text below the card. The single showPlaceholder flag goes to both
 * the image and the title, so both switch to placeholder styling together.
 */
package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import app.extension.gen8Placeholder
import coil.compose.AsyncImage
import coil.request.ImageRequest
import components.Gen8Card
import components.Gen8LinearProgressIndicator
import ui.theme.Gen8Sizes

@Composable
fun Item169WithTitle(
    modifier: Modifier = Modifier,
    multiline: Boolean = false,
    showPlaceholder: Boolean = false,
    title: String,
    imageUrl: String?,
    progress: Float?,
    onClick: () -> Unit,
) {
    Column(modifier = modifier) {
        // The card takes the 1.78 ratio, so its height follows from the width it is given; a width
        // of 178 dp gives a height of 100 dp.
        Gen8Card(
            modifier = Modifier.aspectRatio(1.78f),
        ) {
            // Only the card area reacts to clicks; the title text below it has no click handler.
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.clickable { onClick() }
            ) {
                // The title doubles as the image's content description, and Crop fills the card
                // without distorting the image.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(imageUrl)
                        .build(),
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.Center)
                        .gen8Placeholder(showPlaceholder),
                    contentDescription = title,
                    contentScale = ContentScale.Crop
                )

                // A null progress draws no bar; otherwise the bar is drawn after the image, so it
                // sits on top of it at the bottom edge.
                progress?.let {
                    Gen8LinearProgressIndicator(
                        progress = it,
                        modifier = Modifier.align(Alignment.BottomCenter)
                    )
                }
            }
        }

        // With multiline the title may wrap to two lines, otherwise it stays on one, and longer
        // text ends in an ellipsis.
        Text(
            text = title,
            maxLines = if (multiline) 2 else 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .padding(top = Gen8Sizes.instance.paddingXs)
                .fillMaxWidth()
                .gen8Placeholder(showPlaceholder),
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
