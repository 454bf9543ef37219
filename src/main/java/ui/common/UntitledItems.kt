package ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.extension.gen8Placeholder
import coil.compose.AsyncImage
import coil.request.ImageRequest
import components.Gen8Card

/**
 * Untitled 2:3 poster card of a rail or grid: the image alone, cropped to the card; the title is
 * only the image's description. A store name (a pack's price) is shown over the image's foot.
 */
@Composable
fun Item23Untitled(
    modifier: Modifier = Modifier,
    title: String,
    imageUrl: String?,
    isPlaceholder: Boolean = false,
    storeName: String? = null,
    onClick: () -> Unit,
) = Box(modifier.aspectRatio(2f / 3f)) {
    UntitledImageCard(Modifier.fillMaxSize(), title, imageUrl, isPlaceholder, onClick)
    storeName?.let {
        Text(
            text = it,
            color = Color.White,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier.align(Alignment.BottomStart).background(Color(0x99000000)).padding(4.dp),
        )
    }
}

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
