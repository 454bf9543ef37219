/*
 * Builds a modal feedback dialog in Compose from layered composables. NpsDialog supplies
 * image-based header defaults and hands off to NpsDialogContent, which wraps the texts, close icon
 * and confirm button as slot lambdas and passes them to the private NpsDialogInternal. That
 * function hosts a Dialog whose Surface stacks a header Box (background, with the close button
 * overlaid), then the body, then the actions, in a centred Column. Dismiss and confirm default to
 * the DialogListener's methods unless the caller passes its own lambdas. The same onDismiss drives
 * both the close icon and the dialog's own dismiss request.
 */
package nps

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ui.buttons.DrawableResources
import ui.buttons.NpsStrings
import ui.buttons.buttonAllElevation

/**
 * The default for description reads the earlier name parameter. A null or blank name gives the
 * fallback string; any other name is inserted into the format string. Passing description
 * explicitly, including null, skips this. A null description hides the subtitle line in
 * NpsDialogBody.
 */
@Composable
fun NpsDialog(
    modifier: Modifier = Modifier,
    npsDialogActionListener: DialogListener,
    headerBackgroundImage: Painter? = painterResource(DrawableResources.headerBackground),
    headerLogo: Painter? = painterResource(DrawableResources.headerLogo),
    name: String? = null,
    title: String? = null,
    description: String? = if (name.isNullOrBlank()) {
        // isNullOrBlank means a name of only spaces also lands here rather than being formatted.
        stringResource(NpsStrings.nameFallback)
    } else {
        stringResource(NpsStrings.nameFormat, name)
    },
    message: String? = null,
    confirmText: String? = stringResource(NpsStrings.defaultConfirm),
    icon: (@Composable () -> Unit)? = NpsDialogComposables.lambda1Composable,
    onDismiss: () -> Unit = { npsDialogActionListener.onDismiss() },
    onConfirm: () -> Unit = { npsDialogActionListener.onConfirm() }
) = NpsDialogContent(
    modifier = modifier,
    npsDialogActionListener = npsDialogActionListener,
    headerBackground = { NpsDialogHeaderBackground(headerBackgroundImage, headerLogo) },
    name = name,
    title = title,
    description = description,
    message = message,
    confirmText = confirmText,
    icon = icon,
    onDismiss = onDismiss,
    onConfirm = onConfirm
)

/**
 * The header is taken as a BoxScope slot, so callers can draw any header in place of the
 * background and logo images. The description becomes the body's subtitle. The icon and onDismiss
 * are bound together into the close-button slot.
 */
@Composable
fun NpsDialogContent(
    modifier: Modifier = Modifier,
    npsDialogActionListener: DialogListener,
    headerBackground: @Composable BoxScope.() -> Unit,
    name: String? = null,
    title: String? = null,
    description: String? = if (name.isNullOrBlank()) {
        stringResource(NpsStrings.nameFallback)
    } else {
        stringResource(NpsStrings.nameFormat, name)
    },
    message: String? = null,
    confirmText: String? = stringResource(NpsStrings.defaultConfirm),
    icon: (@Composable () -> Unit)? = NpsDialogComposables.lambda2Composable,
    onDismiss: () -> Unit = { npsDialogActionListener.onDismiss() },
    onConfirm: () -> Unit = { npsDialogActionListener.onConfirm() }
) = NpsDialogInternal(
    modifier = modifier,
    npsDialogActionListener = npsDialogActionListener,
    onDismiss = onDismiss,
    headerBackground = headerBackground,
    closeButton = { NpsDialogCloseButton(icon, onDismiss) },
    body = {
        CompositionLocalProvider(
            LocalContentColor provides NpsTheme.colorScheme.getOnBackground()
        ) {
            // Texts here whose style sets no colour pick up the onBackground colour provided just
            // above.
            NpsDialogBody(title, description, message)
        }
    },
    actions = { NpsDialogConfirmButton(confirmText, onConfirm) }
)

/**
 * Each of the three texts appears only when its value is non-null; an empty string still takes up
 * its padding. They use top gaps of 35, 13 and 10 dp, so dropping the title also drops its 35 dp
 * gap. The default subtitle falls back to the fallback string when the default title resource is
 * blank.
 */
@Composable
fun NpsDialogBody(
    title: String? = null,
    subtitle: String? = stringResource(NpsStrings.defaultTitle).let { defaultTitle ->
        if (defaultTitle.isNotBlank()) {
            stringResource(NpsStrings.nameFormat, defaultTitle)
        } else {
            stringResource(NpsStrings.nameFallback)
        }
    },
    message: String? = null
) {
    title?.let {
        Text(
            text = it,
            modifier = Modifier
                .padding(top = 35.dp)
                .padding(horizontal = NpsTheme.dimensions.getDialogHorizontalMargin()),
            textAlign = TextAlign.Center,
            style = NpsTheme.typography.dialogTitle
        )
    }
    subtitle?.let {
        Text(
            text = it,
            modifier = Modifier
                .padding(top = 13.dp)
                .padding(horizontal = NpsTheme.dimensions.getDialogHorizontalMargin()),
            textAlign = TextAlign.Center,
            style = NpsTheme.typography.dialogTitleSmall
        )
    }
    message?.let {
        Text(
            text = it,
            modifier = Modifier
                .padding(top = 10.dp)
                .padding(horizontal = NpsTheme.dimensions.getDialogHorizontalMargin()),
            textAlign = TextAlign.Center,
            style = NpsTheme.typography.dialogTitle
        )
    }
}

/**
 * A BoxScope extension because align(TopEnd) needs a Box. A null icon removes the button entirely.
 * Dismissal then comes only through the Dialog's own dismiss request, since outside clicks are
 * disabled.
 */
@Composable
fun BoxScope.NpsDialogCloseButton(
    icon: (@Composable () -> Unit)? = NpsDialogComposables.lambda3Composable,
    onDismiss: () -> Unit
) {
    icon?.let {
        IconButton(
            onClick = onDismiss,
            modifier = Modifier
                .padding(12.dp)
                .size(NpsTheme.dimensions.getDialogCloseButtonSize())
                .align(Alignment.TopEnd),
            content = it
        )
    }
}

/**
 * A null text hides the button completely. Otherwise the label is passed through
 * NpsLocals.formatLabel before display.
 */
@Composable
fun NpsDialogConfirmButton(
    text: String? = stringResource(NpsStrings.defaultConfirm),
    onConfirm: () -> Unit
) {
    text?.let {
        val padding = Modifier.padding(
            horizontal = NpsTheme.dimensions.getButtonInnerHorizontalPadding(),
            vertical = NpsTheme.dimensions.getButtonInnerVerticalPadding()
        )
        // Full width only when the theme's display flag asks for it; otherwise the button sizes to
        // its content, but no smaller than the minimum size below.
        val fill = if (NpsTheme.displays.isButtonFillWidth()) {
            Modifier.fillMaxWidth()
        } else {
            Modifier
        }
        val size = Modifier.defaultMinSize(
            minWidth = NpsTheme.dimensions.getButtonMinWidth(),
            minHeight = NpsTheme.dimensions.getButtonMinHeight()
        )
        val colors = ButtonDefaults.buttonColors(
            containerColor = NpsTheme.colorScheme.getButtonContainer(),
            contentColor = NpsTheme.colorScheme.getButtonContent(),
            disabledContainerColor = NpsTheme.colorScheme.getButtonDisabledContainer(),
            disabledContentColor = NpsTheme.colorScheme.getButtonDisabledContent()
        )
        val shape = NpsTheme.shapes.button
        Button(
            onClick = onConfirm,
            modifier = padding.then(fill).then(size),
            shape = shape,
            colors = colors,
            contentPadding = PaddingValues(
                horizontal = NpsTheme.dimensions.getButtonHorizontalPadding(),
                vertical = NpsTheme.dimensions.getButtonVerticalPadding()
            ),
            elevation = buttonAllElevation(NpsTheme.dimensions.getButtonElevation())
        ) {
            Text(
                text = NpsLocals.formatLabel(it),
                style = NpsTheme.typography.button
            )
        }
    }
}

/**
 * Both images are emitted into the caller's Box, so they stack from the top-start corner. The
 * background is stretched with FillBounds to full width at the theme aspect ratio. The logo, given
 * a fixed height with Fit, keeps its proportions and paints on top.
 */
@Composable
fun NpsDialogHeaderBackground(
    backgroundImage: Painter? = painterResource(DrawableResources.headerBackground),
    logo: Painter? = painterResource(DrawableResources.headerLogo)
) {
    backgroundImage?.let {
        Image(
            painter = it,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(NpsTheme.displays.getDialogHeaderBackgroundAspectRatio()),
            contentScale = ContentScale.FillBounds,
            // Tint only when the theme defines an icon tint
            colorFilter = if (NpsTheme.colorScheme.getDialogHeaderTint() != Color.Unspecified) {
                ColorFilter.tint(NpsTheme.colorScheme.getDialogHeaderTint())
            } else {
                null
            },
        )
    }
    // Drawn after the background, so within the Box it overlays the background's upper part
    // instead of sitting below it.
    logo?.let {
        Image(
            painter = logo,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(NpsTheme.dimensions.getDialogForegroundImageSize()),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Turning off dismissOnClickOutside means tapping the scrim does nothing. onDismissRequest still
 * fires for the Dialog's other dismiss requests, such as the back press left at its default.
 */
@Composable
private fun NpsDialogInternal(
    modifier: Modifier = Modifier,
    npsDialogActionListener: DialogListener,
    onDismiss: () -> Unit = { npsDialogActionListener.onDismiss() },
    headerBackground: @Composable (BoxScope.() -> Unit),
    closeButton: @Composable (BoxScope.() -> Unit),
    body: @Composable (ColumnScope.() -> Unit),
    actions: @Composable ColumnScope.() -> Unit
) = Dialog(
    onDismissRequest = onDismiss,
    properties = DialogProperties(
        dismissOnClickOutside = false
    )
) {
    Surface(
        modifier = modifier,
        shape = NpsTheme.shapes.dialog,
        color = NpsTheme.colorScheme.getBackground(),
        tonalElevation = NpsTheme.dimensions.getDialogElevation(),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The header comes first so the close button, composed after it in the same Box,
                // draws above the header art.
                headerBackground()
                // The close icon takes the dialog's close-icon colour from this provider, keeping
                // it separate from the body's onBackground colour.
                CompositionLocalProvider(
                    LocalContentColor provides NpsTheme.colorScheme.getDialogCloseIcon()
                ) {
                    closeButton()
                }
            }
            // The body and actions follow the header Box in the Column, centred horizontally.
            body()
            actions()
        }
    }
}
