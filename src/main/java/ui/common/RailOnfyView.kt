/*
 * Builds one rail tile for a channel: a card with a width-to-height ratio of 1.78 showing the
 * program image, the channel logo over its top-left corner and, for a loaded program, a progress
 * bar along the bottom, with a one-line program title below the card. The isPlaceholder flag
 * applies gen8Placeholder to the image and title, blocks the click and hides the progress bar. A
 * null program gives the image request no data and shows an empty title, while the logo still
 * loads from the channel.
 */
package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.extension.gen8Placeholder
import app.extension.getColorLogoUrl
import app.extension.getImageUrlWithFallback
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import components.Gen8Card
import components.Gen8LinearProgressIndicator
import ui.theme.Gen8Sizes

@Composable
fun RailOnfyView(
    modifier: Modifier = Modifier,
    channel: Channel,
    program: Program?,
    isPlaceholder: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The aspect ratio sets height to width divided by 1.78, so a 320dp-wide tile is about
        // 180dp tall.
        Gen8Card(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.78f),
        ) {
            Box(
                modifier = Modifier.clickable {
                    // The Box still takes the click while in placeholder mode, but onClick is only
                    // called once real content is shown.
                    if (!isPlaceholder)
                        onClick()
                },
                contentAlignment = Alignment.TopStart,
            ) {
                // Box draws its children in order, so this full-size cropped image is the bottom
                // layer and the logo and progress bar paint over it.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(program?.getImageUrlWithFallback())
                        .build(),
                    contentDescription = program?.displayTitle ?: "",
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.Center)
                        .gen8Placeholder(isPlaceholder),
                    contentScale = ContentScale.Crop
                )
                // The logo is a fixed 40dp square inset by 4dp and does not depend on program, so
                // it shows even when program is null.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(channel.getColorLogoUrl())
                        .build(),
                    contentDescription = channel.title,
                    modifier = Modifier
                        .padding(4.dp)
                        .width(40.dp)
                        .height(40.dp)
                        .align(Alignment.TopStart),
                    contentScale = ContentScale.Crop
                )
                // Both conditions are needed: a placeholder may carry a program, and progress can
                // only be read from a non-null program.
                if (!isPlaceholder && program != null) {
                    Gen8LinearProgressIndicator(
                        program.progress,
                        modifier = Modifier.align(Alignment.BottomCenter),
                    )
                }
            }
        }
        // The title sits outside the card, so it is not part of the clickable area, and long
        // titles are cut to one line with an ellipsis.
        Text(
            modifier = Modifier
                .padding(top = Gen8Sizes.instance.paddingXs)
                .fillMaxWidth()
                .gen8Placeholder(isPlaceholder),
            text = program?.displayTitle ?: "",
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}
