/*
 * Renders one content item as a grid cell whose composable, image format and image height depend
 * on the rail layout. Every branch shares one click action. That action either forwards the
 * content to onContentClick or, for radio actions when isBackgroundRestricted2 returns true,
 * raises a remembered flag. While the flag is set, a BackgroundRestrictedDialog is drawn after the
 * item, and closing the dialog clears the flag again.
 */
package ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.extension.ContentFactory
import app.extension.getImageUrl
import app.extension.isRadioAction
import app.model2.RailLayout
import background.ui.isBackgroundRestricted2
import background.ui.BackgroundRestrictedDialog
import com.dalrera.android.tv.gen8.model.Content
import components.gen8ButtonColors
import ui.theme.Gen8Sizes
import ui.theme.darkBrandPrimary
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("")

@Composable
fun gridItemView(content: Content, layout: RailLayout, onContentClick: (Content) -> Unit) {
    val context = LocalContext.current
    // The flag is remembered per item, so each grid cell tracks its own dialog. It survives
    // recomposition but is reset when the item leaves composition.
    val showBackgroundDialog = remember { mutableStateOf(false) }

    // When background activity is restricted, radio actions show a dialog instead of opening the content.
    val action: () -> Unit = {
        if (content.action.isRadioAction &&
            background.ui.isBackgroundRestricted2(
                context
            )) {
            // Setting the flag recomposes this item, and the block at the end then shows the
            // dialog. onContentClick is not called on this path.
            showBackgroundDialog.value = true
        }
        else {
            onContentClick(content)
        }
    }

    // Each branch passes a ScreenFormat and an ImageHeight to getImageUrl. For example,
    // RAIL_TALL_16_9 asks for a 16:9 TALL image and RAIL_16_9 asks for a 16:9 SMALL one. Any
    // layout not listed falls to the empty else branch, which draws nothing and so offers nothing
    // to click.
    when (layout) {

        RailLayout.RAIL_16_9_EDITO -> {
            RailEdito(
                title =content.title,
                imageUrl = content.images.getImageUrl(context, ScreenFormat.FORMAT_16_9, ImageHeight.SMALL) ,
                onClick = action
            )
        }
        // RAIL_2_3 and RAIL_TALL_2_3 render identically, and so do RAIL_16_9_EDITO and
        // RAIL_16_9_UNTITLED.
        RailLayout.RAIL_2_3 -> {
            Item23Untitled(
                title = content.title,
                imageUrl = content.images.getImageUrl(context, ScreenFormat.FORMAT_2_3, ImageHeight.TALL),
                onClick =action
            )
        }
        RailLayout.RAIL_TALL_2_3 -> {
            Item23Untitled(
                title = content.title,
                imageUrl = content.images.getImageUrl(context, ScreenFormat.FORMAT_2_3, ImageHeight.TALL),
                onClick = action
            )
        }
        RailLayout.RAIL_16_9_UNTITLED -> {
            RailEdito(
                title = content.title,
                imageUrl = content.images.getImageUrl(context, ScreenFormat.FORMAT_16_9 ,ImageHeight.SMALL) ,
                onClick = action
            )
        }
        RailLayout.RAIL_1_1 -> {

            Item11Untitled(
                title = content.title ,
                imageUrl = content.images.getImageUrl(context, ScreenFormat.FORMAT_1_1, ImageHeight.SMALL) ,
                onClick =action
            )
        }
        RailLayout.RAIL_16_9 -> {
            // Only the two 16:9 titled layouts pass a continue-watching progress from
            // ContentFactory.
            Item169WithTitle(
                title = content.title,
                imageUrl = content.images.getImageUrl(context, ScreenFormat.FORMAT_16_9, ImageHeight.SMALL),
                progress = ContentFactory.getContinueWatchingProgress(content),
                onClick = action
            )
        }
        RailLayout.RAIL_TALL_16_9 -> {
            Item169WithTitle(
                title = content.title,
                imageUrl = content.images.getImageUrl(context, ScreenFormat.FORMAT_16_9, ImageHeight.TALL),
                progress = ContentFactory.getContinueWatchingProgress(content),
                onClick =  action
            )
        }
        else -> {}
    }

    if (showBackgroundDialog.value) {
        // The key is the remembered state object, so the same dismiss lambda is reused across
        // recompositions instead of being rebuilt.
        val dismissDialog = remember(showBackgroundDialog) {
            {
                showBackgroundDialog.value = false
            }
        }

        // onOpenSettings and onDismiss both only clear the flag, so either one closes the dialog.
        // isRestricted is passed as true because this branch is reached only after the restriction
        // check returned true.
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
