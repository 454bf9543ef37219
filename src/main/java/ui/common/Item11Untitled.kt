/*
 * Draws a square, clickable tile that shows an image loaded from a URL, with status overlays on
 * top. Gen8Card supplies the frame and optional border. Everything inside is stacked in one Box,
 * so later children paint over earlier ones: caller content, then the image, then fallback title
 * text, then a corner icon, then a loading spinner. A remembered flag links the image's error
 * callback to the text fallback, and taps anywhere in the Box go to onClick.
 */
package ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.glide.Drawables
import app.glide.StringResources
import app.extension.gen8Placeholder
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import components.Gen8Card

/**
 * showBorder only matters when border is left at its default, and passing any border, including
 * null, overrides it; aspectRatio(1f) makes the card's height equal its width.
 */
@Composable
fun Item11Untitled(
    modifier: Modifier = Modifier,
    title: String,
    imageUrl: String?,
    content: @Composable () -> Unit = {},
    isValid: Boolean? = null,
    isPlaceholder: Boolean = false,
    showBorder: Boolean = false,
    isLoading: Boolean = false,
    showCheck: Boolean = false,
    border: BorderStroke? = if (showBorder) BorderStroke(2.dp, Gen8ThemeValues.colors.brand) else null,
    onClick: () -> Unit
) = Gen8Card(modifier = modifier
    .aspectRatio(1f),
    stroke = border
) {
    Box(modifier = Modifier.clickable { onClick() }, contentAlignment = Alignment.TopStart) {
        // remember keeps this flag across recompositions, so once an error is reported the title
        // text stays visible; it starts false each time the tile enters composition.
        val loadFailed = remember { mutableStateOf(false) }

        // content is composed first, so the image and every overlay below draw over it.
        content()

        // ContentScale.Inside only shrinks an image larger than the padded area and never enlarges
        // it; errors while isPlaceholder is true are ignored, so a placeholder tile never shows
        // the text fallback.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(imageUrl).build(),
            contentDescription = title,
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center)
                .padding(10.dp)
                .gen8Placeholder(isPlaceholder),
            contentScale = ContentScale.Inside,
            onError = {
                if (!isPlaceholder) loadFailed.value = true
            }
        )

        // Fall back to the title as text when the image could not be loaded
        if (loadFailed.value) {
            // Long titles are cut to two lines with an ellipsis, at a fixed 10 sp size.
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(5.dp),
                style = MaterialTheme.typography.labelMedium.copy(fontSize = 10.sp),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }

        when {
            // Branches are checked in order, so an invalid item shows only the invalid icon even
            // when showCheck is set; a null or true isValid falls through to the check, and with
            // neither set no icon is drawn.
            isValid == false -> {
                Icon(
                    painter = painterResource(id = Drawables.ic_invalid),
                    contentDescription = stringResource(id = StringResources.invalid_icon_description),
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(Gen8Sizes.paddingXs)
                        .size(12.dp)
                )
            }
            showCheck -> {
                Icon(
                    painter = painterResource(id = Drawables.ic_check),
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(24.dp)
                )
            }
        }

        // Drawn last, the spinner sits over everything else, sized to 70 percent of the available
        // space and centered.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier
                    .fillMaxSize(0.7f)
                    .align(Alignment.Center)
            )
        }
    }
}
