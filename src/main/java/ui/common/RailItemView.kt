/*
 * Draws one card in a rail. The layout chooses the card composable and the image aspect ratio and
 * height. Every card gets the same fixed width and the same click guard. The guard checks for
 * radio actions while background use is restricted: instead of passing the content on, it sets a
 * remembered flag, and the next recomposition shows a dialog after the card. Both dialog buttons
 * clear the flag again.
 */
package ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.extension.ContentFactory
import app.extension.getImageUrl
import app.extension.isRadioAction
import app.model2.RailLayout

import background.ui.BackgroundRestrictedDialog
import background.ui.isBackgroundRestricted2

import com.dalrera.android.tv.gen8.model.Content

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import components.gen8ButtonColors
import ui.theme.Gen8Sizes
import ui.theme.darkBrandPrimary

/**
 * A file-level SLF4J logger, created once with an empty name.
 */
private val logger: Logger = LoggerFactory.getLogger("")

/**
 * Layouts not matched in the when block draw nothing, so their content never gets a card or a
 * click handler.
 */
@Composable
fun RailItemView(
    content: Content,
    layout: RailLayout,
    cardWidth: Dp,
    isPlaceholder: Boolean,
    onContentClick: (Content) -> Unit
) {

    val context = LocalContext.current
    // The flag is remembered so it survives recomposition; it starts false again if the item
    // leaves the composition and comes back.
    val showDialogRestrictedBackground = remember { mutableStateOf(false) }
    // Radio content is not opened while background use is restricted; a dialog is shown instead
    val itemSelected: () -> Unit = {
        if (content.action.isRadioAction && isBackgroundRestricted2(context)) {
            // onContentClick is not called in this branch. Only the flag changes, and the dialog
            // block at the end of the function reacts to it.
            showDialogRestrictedBackground.value = true
        } else {
            onContentClick(content)
        }
    }
    when (layout) {
        // Both 2:3 layouts share one card; only the tall variant asks for ImageHeight.TALL. For
        // example, RAIL_2_3 requests FORMAT_2_3 with SMALL, and RAIL_TALL_2_3 requests FORMAT_2_3
        // with TALL.
        RailLayout.RAIL_2_3, RailLayout.RAIL_TALL_2_3 -> {
            Item23Untitled(
                modifier = Modifier.width(cardWidth),
                title = content.title,
                imageUrl = content.images.getImageUrl(
                    context = context,
                    displayFormat = ScreenFormat.FORMAT_2_3,
                    imageSize = if (layout == RailLayout.RAIL_TALL_2_3) ImageHeight.TALL else ImageHeight.SMALL
                ),
                isPlaceholder = isPlaceholder,
                onClick = itemSelected
            )
        }
        RailLayout.RAIL_16_9, RailLayout.RAIL_TALL_16_9 -> {
            // This is the only card that receives continue-watching progress, which ContentFactory
            // derives from the content.
            Item169WithTitle(
                modifier = Modifier.width(cardWidth),
                showPlaceholder = isPlaceholder,
                title = content.title,
                imageUrl = content.images.getImageUrl(
                    context = context,
                    displayFormat = ScreenFormat.FORMAT_16_9,
                    imageSize = if (layout == RailLayout.RAIL_TALL_16_9) ImageHeight.TALL else ImageHeight.SMALL
                ),
                progress = ContentFactory.getContinueWatchingProgress(content),
                onClick = itemSelected
            )
        }
        RailLayout.RAIL_1_1 -> {
            // Square cards always request the small image height, whatever the rail.
            Item11Untitled(
                modifier = Modifier.width(cardWidth),
                title = content.title,
                imageUrl = content.images.getImageUrl(
                    context = context,
                    displayFormat = ScreenFormat.FORMAT_1_1,
                    imageSize = ImageHeight.SMALL
                ),
                isPlaceholder = isPlaceholder,
                onClick = itemSelected
            )
        }
        RailLayout.RAIL_16_9_EDITO -> {
            // The editorial layout uses a 16:9 small image with the title shown by RailEdito.
            RailEdito(
                modifier = Modifier.width(cardWidth),
                isPlaceholder = isPlaceholder,
                imageUrl = content.images.getImageUrl(
                    context = context,
                    displayFormat = ScreenFormat.FORMAT_16_9,
                    imageSize = ImageHeight.SMALL
                ),
                title = content.title,
                onClick = itemSelected
            )
        }
        RailLayout.RAIL_16_9_UNTITLED -> {
            // The untitled 16:9 layout passes exactly the same arguments as the editorial one, so
            // both draw the same card.
            RailEdito(
                modifier = Modifier.width(cardWidth),
                isPlaceholder = isPlaceholder,
                imageUrl = content.images.getImageUrl(
                    context = context,
                    displayFormat = ScreenFormat.FORMAT_16_9,
                    imageSize = ImageHeight.SMALL
                ),
                title = content.title,
                onClick = itemSelected
            )
        }
        else -> {}
    }

    // The dialog is emitted after the card in the same composition, so it shows only while the
    // flag set by the click guard stays true.
    if (showDialogRestrictedBackground.value) {
        // Open-settings and dismiss share this callback; both only clear the flag, and no settings
        // screen is opened from here.
        val dismissDialog: () -> Unit = { showDialogRestrictedBackground.value = false }
        // isRestricted is passed as true because this block is reached only after the click guard
        // found background use restricted.
        BackgroundRestrictedDialog(
            modifier = Modifier.padding(Gen8Sizes.paddingS),
            onOpenSettings = dismissDialog,
            onDismiss = dismissDialog,
            isRestricted = true,
            shape = RoundedCornerShape(4.dp),
            colors = gen8ButtonColors(),
            textColor = darkBrandPrimary,
            elevation = 4.dp
        )
    }
}
