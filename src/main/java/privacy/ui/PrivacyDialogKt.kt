package privacy.ui

import android.graphics.Bitmap
import android.graphics.Canvas as AndroidCanvas
import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import kotlinx.coroutines.launch
import dalrera.privacy.ConsentStrings
import dalrera.privacy.PrivacyManager
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacySession

/**
 * Draws the app icon drawable as a fixed-size bitmap image
 */
@Composable
private fun AppIcon(@DrawableRes iconRes: Int) {
    val context = LocalContext.current
    val d = ResourcesCompat.getDrawable(context.resources, iconRes, context.theme)

    d?.let {
        // The drawable is fetched again on each composition, but drawing happens only inside
        // remember.
        val bitmap = remember(iconRes) {
            // The drawable must have a positive intrinsic width and height; createBitmap rejects
            // zero or negative sizes, and drawables without an intrinsic size report -1. The
            // bitmap is rebuilt only when iconRes changes.
            val bm = Bitmap.createBitmap(d.intrinsicWidth, d.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = AndroidCanvas(bm)
            // A drawable paints only inside its bounds, and the default bounds are empty, so
            // without this call the bitmap stays blank.
            d.setBounds(0, 0, canvas.width, canvas.height)
            d.draw(canvas)
            return@remember bm
        }

        if (bitmap != null) {
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.requiredSize(PrivacyTheme.dimensions.dialogImageSize)
            )
        }
    }
}

/**
 * Onscreen link CTA
 *
 * @param modifier the modifier to apply to this layout
 * @param text the text label of the link
 * @param link the url of the target link
 * @param values the spacing values to use inside the CTA (at the graphical margin level)
 * @param onClick action to execute on click
 */
@Composable
fun Link(modifier: Modifier = Modifier, text: String, link: String, values: PaddingValues = PaddingValues(8.dp), onClick: (String, String) -> Unit) {
    // clickable comes before padding, so the padded area is also tappable. The click passes the
    // link first and the label second.
    return Row(
        modifier = modifier
            .clickable {
                onClick(link, text)
            }
            .padding(values),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(PrivacyTheme.dimensions.linkDrawableSpacing)
    ) {
        Icon(
            painter = painterResource(PrivacyTheme.drawables.link),
            contentDescription = null,
            tint = PrivacyTheme.colorScheme.linkDrawableTint
        )
        Text(
            text = text,
            color = PrivacyTheme.colorScheme.link,
            style = PrivacyTheme.typography.link
        )
    }
}

/**
 * Effective dialog shown to the user
 *
 * @param modifier the modifier to apply to the surface
 * @param session the configuration of the dialog
 * @param optInConsent the configuration of the consent on opt-in
 * @param optOutConsent the configuration of the consent on opt-out
 * @param appName the app's name to display
 * @param iconRes the id of the optional app icon to display
 * @param onDismissRequest action to execute on dismiss request with a boolean flag
 * @param onAnswerAllClick action to execute when all purposes are accepted or refused at once, with the purposes and whether they are accepted
 * @param privacyActionListener listener notified of the links clicked inside the dialog
 * @param listener optional listener notified when the dialog closes
 */
@Composable
fun PrivacyDialog(
    modifier: Modifier = Modifier,
    session: PrivacySession,
    optInConsent: PrivacyConsentConfig?,
    optOutConsent: PrivacyConsentConfig?,
    appName: String,
    @DrawableRes iconRes: Int? = null,
    onDismissRequest: (updateLegacyData: Boolean) -> Unit,
    onAnswerAllClick: (categories: List<PrivacyPurpose>, updateLegacyData: Boolean) -> Unit,
    privacyActionListener: PrivacyMessageListener,
    listener: PrivacyScreenListener?
) {
    // This throws IllegalStateException when no owner is provided. The view model is scoped to
    // that owner, so it and its state outlive recompositions of this dialog.
    val viewModelStoreOwner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    val privacyDialogModel: PrivacyDialogViewModel = viewModel(viewModelStoreOwner)
    // Collecting runs in its own child coroutine because collect suspends until the flow ends, so
    // startSession below would otherwise never be reached. The whole block runs once while the
    // dialog stays in composition, so the session is not restarted on recomposition.
    LaunchedEffect(Unit) {
        launch {
            privacyDialogModel.events.collect { event ->
                when (event) {
                    is PrivacyDialogViewModel.UiEvent.CloseEvent -> {
                        // The listener is told before the dismiss callback, and a close driven by
                        // the view model never asks for a legacy data update.
                        listener?.onClose()
                        onDismissRequest(false)
                    }
                }
            }
        }
        privacyDialogModel.startSession(session, optOutConsent, optInConsent)
    }
    val policyUrl = PrivacyViewModel.getDefaultPolicyUrl().orEmpty()
    val termsUrl = PrivacyViewModel.getDefaultTermsUrl().orEmpty()

    val state by privacyDialogModel.state.collectAsState()
    // The configuration is read once per composition of the dialog, so a later change to
    // isCancellable does not affect a dialog that is already shown.
    val cancellable = remember {
        PrivacyManager.getInstance().privacyConfiguration.isAllowCancelConsentRequest()
    }

    // The platform default width is turned off so that the Surface's 95% fillMaxWidth sets the
    // dialog width. Back press and outside taps dismiss only when the configuration is
    // cancellable, and both report false.
    return Dialog(
        onDismissRequest = { onDismissRequest(false) },
        properties = DialogProperties(
            dismissOnBackPress = cancellable,
            dismissOnClickOutside = cancellable,
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            modifier = modifier
                .fillMaxWidth(0.95f),
            color = PrivacyTheme.colorScheme.background,
            shape = PrivacyTheme.shapes.dialog
        ) {
            PrivacyDialogContent(
                appName = appName,
                iconRes = iconRes,
                policyUrl = policyUrl,
                termsUrl = termsUrl,
                state = state,
                onConfirm = privacyDialogModel::onConfirm,
                onDismissRequest = onDismissRequest,
                onAnswerAllClick = onAnswerAllClick,
                onLabelClick = { link, text ->
                    privacyDialogModel.trackAction(text)
                    privacyActionListener.onMessage(link)
                },
                logUserAction = privacyDialogModel::trackAction
            )
        }
    }
}

/**
 * Effective dialog content shown to the user
 *
 * @param appName the app's name to display
 * @param iconRes the id of the optional app icon to display
 * @param policyUrl url of the app’s specific privacy policy
 * @param termsUrl url of the app’s specific terms of use.
 * @param state the state of the dialog needed to be displayed
 * @param onConfirm action to execute after all purposes are accepted or refused at once
 * @param onDismissRequest action to execute on dismiss request with a boolean flag
 * @param onAnswerAllClick action to execute when all purposes are accepted or refused at once, with the purposes and whether they are accepted
 * @param onLabelClick action to execute on link click with the link and its label
 * @param logUserAction action to log on user action with label
 */
@Composable
private fun PrivacyDialogContent(
    appName: String,
    @DrawableRes iconRes: Int?,
    policyUrl: String,
    termsUrl: String,
    state: DialogState,
    onConfirm: () -> Unit,
    onDismissRequest: (updateLegacyData: Boolean) -> Unit,
    onAnswerAllClick: (categories: List<PrivacyPurpose>, updateLegacyData: Boolean) -> Unit,
    onLabelClick: (String, String) -> Unit,
    logUserAction: (String) -> Unit
) {
    return Column(
        modifier = Modifier.padding(
            PrivacyTheme.dimensions.dialogHorizontalPadding,
            PrivacyTheme.dimensions.dialogVerticalPadding
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(PrivacyTheme.dimensions.dialogVerticalSpacing)
    ) {
        // The link value is empty and ignored. Refusing reports every purpose as not accepted,
        // then advances the view model, then logs the label, in the same order as accept all.
        if (state.optIn) {
            Link(
                text = stringResource(ConsentStrings.refuseAllLabel),
                link = "",
                onClick = { _, label ->
                    onAnswerAllClick(state.consentConfig?.privacyPurposeList.orEmpty(), false)
                    onConfirm()
                    logUserAction(label)
                },
                modifier = Modifier.align(Alignment.End)
            )
        } else {
            // Without the refuse link, this keeps the same top gap before the icon.
            Spacer(modifier = Modifier.height(PrivacyTheme.dimensions.dialogVerticalPadding))
        }
        iconRes?.let {
            AppIcon(it)
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            state.pseudo?.let {
                Text(
                    it,
                    modifier = Modifier.fillMaxWidth(),
                    color = PrivacyTheme.colorScheme.dialogPseudo,
                    textAlign = TextAlign.Center,
                    style = PrivacyTheme.typography.dialogPseudo
                )
            }
            Text(
                stringResource(ConsentStrings.consentIntro, appName),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = PrivacyTheme.dimensions.dialogTitleVerticalSpacing),
                color = PrivacyTheme.colorScheme.dialogHeadline,
                textAlign = TextAlign.Center,
                style = PrivacyTheme.typography.dialogHeadline
            )
            // A null title still renders as an empty line, so the layout keeps its spacing.
            Text(
                state.consentConfig?.title ?: "",
                modifier = Modifier.fillMaxWidth(),
                color = PrivacyTheme.colorScheme.dialogTitle,
                style = PrivacyTheme.typography.dialogTitle
            )
        }
        // The Min intrinsic height lets the scrollbar canvas fillMaxHeight match the description
        // text rather than stretch. A non-filling weight lets this row shrink to leave room for
        // the links and buttons, but it never grows past its content.
        Row(
            modifier = Modifier
                .height(IntrinsicSize.Min)
                .weight(1f, false),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            val verticalScrollState = rememberScrollState()
            Text(
                state.consentConfig?.header ?: "",
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(verticalScrollState),
                color = PrivacyTheme.colorScheme.dialogIntro,
                style = PrivacyTheme.typography.dialogIntro
            )
            // The indicator appears only when the text overflows, because maxValue is 0 when
            // everything fits, and this check also keeps the division in onDraw away from zero.
            // For example, with a 300 px canvas the thumb is 60 px and the track is 240 px, so a
            // scroll value of 50 out of 100 puts the thumb top at 120 px.
            if (verticalScrollState.maxValue > 0) {
                val gutterColor =
                    PrivacyTheme.colorScheme.dialogIntroScrollbar
                // drawRect works in pixels, so the dp width is converted with the current density.
                val gutterWidthPx = with(LocalDensity.current) { PrivacyTheme.dimensions.dialogIntroScrollbarWidth.toPx() }
                // Scroll indicator: a thumb of a fifth of the height moving with the scroll position
                Canvas(
                    Modifier.fillMaxHeight().padding(start = PrivacyTheme.dimensions.dialogIntroScrollbarWidth).width(PrivacyTheme.dimensions.dialogIntroScrollbarWidth),
                    onDraw = {
                        val thumbRatio = 0.2f
                        val thumbHeight = size.height * thumbRatio
                        val thumbTrackHeight = size.height - thumbHeight
                        val progress = verticalScrollState.value.toFloat() / verticalScrollState.maxValue
                        drawRect(
                            color = gutterColor,
                            topLeft = Offset(0f, (progress * thumbTrackHeight)),
                            size = Size(gutterWidthPx, thumbHeight)
                        )
                    }
                )
            }
        }
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A blank URL hides its link entirely instead of showing one that opens nothing.
            if (policyUrl.isNotBlank()) {
                Link(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(ConsentStrings.optionalLabel),
                    link = policyUrl,
                    onClick = onLabelClick
                )
            }
            if (termsUrl.isNotBlank()) {
                Link(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(ConsentStrings.requiredLabel),
                    link = termsUrl,
                    onClick = onLabelClick
                )
            }
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(PrivacyTheme.dimensions.dialogButtonsVerticalSpacing),
            horizontalAlignment = Alignment.Start
        ) {
            val label = state.buttonText.asString()
            // Accepting reports the same purposes with true, then advances the view model, then
            // logs. The logged value is the raw label, while the button shows its localized form.
            Button(
                onClick = {
                    onAnswerAllClick(
                        state.consentConfig?.privacyPurposeList.orEmpty(),
                        true
                    )
                    onConfirm()
                    logUserAction(label)
                },
                modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = PrivacyTheme.dimensions.dialogAcceptButtonMinHeight),
                colors = ButtonDefaults.buttonColors(
                    containerColor = PrivacyTheme.colorScheme.dialogAcceptButtonBackground,
                    contentColor = PrivacyTheme.colorScheme.dialogAcceptButtonText
                ),
                shape = PrivacyTheme.shapes.dialogAcceptButton,
                elevation = buttonAllElevation(PrivacyTheme.dimensions.dialogAcceptButtonElevation),
                border = BorderStroke(PrivacyTheme.dimensions.buttonOutline, PrivacyTheme.colorScheme.dialogAcceptButtonOutline),
                contentPadding = PaddingValues(vertical = PrivacyTheme.dimensions.dialogAcceptButtonInnerVerticalPadding)
            ) {
                Text(
                    text = label,
                    style = PrivacyTheme.typography.dialogAcceptButton
                )
            }
            // Only this path dismisses with true, which asks for a legacy data update. The action
            // is logged before the dialog goes away.
            if (state.buttonEnabled) {
                val cancelLabel = stringResource(ConsentStrings.acceptLabel)
                Button(
                    onClick = {
                        logUserAction(cancelLabel)
                        onDismissRequest(true)
                    },
                    modifier = Modifier.fillMaxWidth().defaultMinSize(minHeight = PrivacyTheme.dimensions.dialogManageConsentsButtonMinHeight),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = PrivacyTheme.colorScheme.dialogManageConsentsButtonBackground,
                        contentColor = PrivacyTheme.colorScheme.dialogManageConsentsButtonText
                    ),
                    shape = PrivacyTheme.shapes.dialogManageConsentsButton,
                    elevation = buttonAllElevation(PrivacyTheme.dimensions.dialogManageConsentsButtonElevation),
                    border = BorderStroke(PrivacyTheme.dimensions.buttonOutline, PrivacyTheme.colorScheme.dialogManageConsentsButtonOutline),
                    contentPadding = PaddingValues(vertical = PrivacyTheme.dimensions.dialogManageConsentsButtonInnerVerticalPadding)
                ) {
                    Text(
                        text = cancelLabel,
                        style = PrivacyTheme.typography.dialogManageConsentsButton
                    )
                }
            }
        }
    }
}
