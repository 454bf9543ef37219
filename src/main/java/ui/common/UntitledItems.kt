package ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import app.extension.gen8Placeholder
import coil.compose.AsyncImage
import coil.request.ImageRequest
import components.Gen8Card

/**
 * Untitled 2:3 poster card of a rail or grid: the image alone, cropped to the card; the title is
 * only the image's description.
 */
@Composable
fun Item23Untitled(
    modifier: Modifier = Modifier,
    title: String,
    imageUrl: String?,
    isPlaceholder: Boolean = false,
    onClick: () -> Unit,
) = UntitledImageCard(modifier.aspectRatio(2f / 3f), title, imageUrl, isPlaceholder, onClick)

/**
 * Untitled 16:9 editorial card of a rail or grid: the image alone, cropped to the card.
 */
@Composable
fun RailEdito(
    modifier: Modifier = Modifier,
    title: String,
    imageUrl: String?,
    isPlaceholder: Boolean = false,
    onClick: () -> Unit,
) = UntitledImageCard(modifier.aspectRatio(1.78f), title, imageUrl, isPlaceholder, onClick)

@Composable
private fun UntitledImageCard(
    modifier: Modifier,
    title: String,
    imageUrl: String?,
    isPlaceholder: Boolean,
    onClick: () -> Unit,
) = Gen8Card(modifier = modifier) {
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(imageUrl).build(),
        contentDescription = title,
        modifier = Modifier
            .fillMaxSize()
            .clickable { onClick() }
            .gen8Placeholder(isPlaceholder),
        contentScale = ContentScale.Crop
    )
}
