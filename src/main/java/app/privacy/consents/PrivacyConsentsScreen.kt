/*
 * Shows the privacy consents screen as a full-screen dialog driven by a PrivacyConsentsViewModel.
 * The view model's UI state flow feeds the content, and its event flow is handed to a
 * ConsentEventCollector. Back press and outside taps close the dialog only when it is dismissible
 * or the state is an error. ConsentItem draws one purpose row with a tri-state switch and an
 * expandable details panel that has a further "more info" reveal. TriStateSwitch wraps the
 * view-based ConsentChoiceSwitch through AndroidView and pushes the current value and listener
 * into it.
 */
package app.privacy.consents

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import dalrera.privacy.ConsentStrings
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import privacy.model.PrivacySession
import privacy.ui.Link
import privacy.ui.PrivacyMessageListener
import privacy.ui.PrivacyScreenListener
import privacy.ui.PrivacyTheme
import privacy.ui.PrivacyViewModel
import com.dalrera.android.services.privacy.ui.widget.ConsentChoiceSwitch
import com.dalrera.android.services.privacy.ui.widget.ConsentValue

/**
 * Display the privacy consents screen in a dialog.
 * The parameter [dismissible] dictates the ability of the user to dismiss the screen without
 * giving a reaction.
 */

@Composable
fun PrivacyConsentsScreen(
        session: PrivacySession,
        parcours: PrivacyParcours,
        config: PrivacyConsentConfig? = null,
        dismissible: Boolean,
        readOnly: Boolean,
        privacyActionListener: PrivacyMessageListener,
        screenListener: PrivacyScreenListener? = null,
        onDismiss: () -> Unit = NoOpAction
) {
    // Read here, in composition, because the LaunchedEffect coroutine below cannot read
    // composition locals; it is handed to the event collector.
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the content
    // and the effect below share one instance that outlives recompositions.
    val viewModel = viewModel<PrivacyConsentsViewModel>()

    // Both defaults come from getters on PrivacyViewModel, not from the consents view model;
    // orEmpty turns a missing value into a non-null string.
    val policyUrl = PrivacyViewModel.getDefaultPolicyUrl().orEmpty()
    val termsUrl = PrivacyViewModel.getDefaultTermsUrl().orEmpty()

    // The State object itself is passed down, so the content reads .value where it needs it, and
    // each emission triggers recomposition of those readers.
    val uiState = viewModel.getUiStateFlow().collectAsState()
    // The dialog can also be dismissed when the screen is in error
    val displayAccessibilityContent = dismissible || uiState.value.isError

    // The dismiss flags are rebuilt on every state change: with dismissible false, an error state
    // makes both true, so the user can back out.
    Dialog(
            onDismissRequest = {
                screenListener?.onRetry()
                onDismiss()
            },
            properties = DialogProperties(
                    dismissOnBackPress = displayAccessibilityContent,
                    dismissOnClickOutside = displayAccessibilityContent,
                    usePlatformDefaultWidth = false
            )
    ) {
        // usePlatformDefaultWidth = false together with fillMaxSize here makes the dialog cover
        // the whole window.
        Surface(
                modifier = Modifier.fillMaxSize(),
                color = PrivacyTheme.colorScheme.background,
                contentColor = PrivacyTheme.colorScheme.onBackground
        ) {
            PrivacyConsentsScreenContent(
                    showCloseButton = dismissible,
                    listener = screenListener,
                    onRetry = onDismiss,
                    uiState = uiState,
                    viewModel = viewModel,
                    appName = policyUrl,
                    appTitle = termsUrl,
                    messageListener = privacyActionListener
            )
        }
    }

    // Keyed on Unit, so this runs once per entry into composition; later changes to session,
    // parcours, config or readOnly do not call start again.
    LaunchedEffect(Unit) {
        // start must come before the collect below, because collect suspends until the effect is
        // cancelled and nothing after it would run.
        viewModel.start(privacySession = session, parcours = parcours, privacyDataResponse = config, readOnly = readOnly)

        // Collection lasts as long as the effect and is cancelled when the screen leaves
        // composition.
        viewModel.getEventFlow().collect(ConsentEventCollector(
                listener = screenListener,
                context = context,
                onClose = onDismiss,
                viewModel = viewModel
        ))
    }
}

@Composable
internal fun ConsentItem(
        purpose: PrivacyPurpose,
        value: ConsentValue,
        onChoiceChanged: (PrivacyPurpose, ConsentValue) -> Unit
) {
    // checked controls the details panel, not the switch; rememberSaveable keeps both flags across
    // configuration changes.
    var checked by rememberSaveable { mutableStateOf(false) }
    var expanded by rememberSaveable { mutableStateOf(false) }

    Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        Row(
                modifier = Modifier.clickable {
                    // Toggling the panel also resets expanded, so reopening the panel shows the
                    // "more info" link again instead of the about text.
                    checked = !checked
                    expanded = false
                }
                        .padding(
                                horizontal = PrivacyTheme.dimensions.consentsItemRowHorizontalPadding,
                                vertical = PrivacyTheme.dimensions.consentsItemRowVerticalPadding
                        ),
                verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon mirrors the panel: the collapse drawable while the details are open, the
            // expand drawable while they are closed.
            val painter =
                    if (checked) painterResource(id = PrivacyTheme.drawables.collapse)
                    else painterResource(id = PrivacyTheme.drawables.expand)
            Icon(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.size(PrivacyTheme.dimensions.consentsExpandButtonSize),
                    tint = PrivacyTheme.colorScheme.consentsExpandButtonTint
            )
            // weight(1f, false) lets the text shrink to leave room for the switch without forcing
            // it to fill the row.
            Text(
                    text = purpose.shortQuestion ?: "",
                    modifier = Modifier
                            .padding(PrivacyTheme.dimensions.consentsItemTextHorizontalPadding)
                            .weight(1f, false),
                    color = PrivacyTheme.colorScheme.consentsItemText,
                    style = PrivacyTheme.typography.consentsItem
            )
            // The switch shows whatever value the caller passes in; a change is only reported
            // upward with the purpose attached, so the caller must feed the new value back.
            TriStateSwitch(value, { onChoiceChanged(purpose, it) })
        }

        // Outer padding acts as a margin outside the background, and the inner 8dp pads the text
        // inside it.
        if (checked) Column(
                Modifier
                        .fillMaxWidth()
                        .padding(
                                horizontal = PrivacyTheme.dimensions.consentsItemDetailsHorizontalPadding,
                                vertical = PrivacyTheme.dimensions.consentsItemDetailsVerticalPadding
                        )
                        .background(PrivacyTheme.colorScheme.consentsExpandedBackground)
                        .padding(8.dp)
        ) {
            Text(
                    text = purpose.longQuestion ?: "",
                    color = PrivacyTheme.colorScheme.onConsentsExpandedBackground,
                    style = PrivacyTheme.typography.consentsItemDescription
            )
            // A null about is treated as empty, which hides both the spacer and the link.
            val about = purpose.about ?: ""
            if (about.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
                // The target is 0f while collapsed and 1f once expanded. The link is drawn at
                // alpha 1 - it and the about text at alpha it, so on expanding the fading frame
                // still shows the link while the new frame shows the text.
                Crossfade(
                        targetState = if (expanded) 1f else 0f,
                        animationSpec = tween(durationMillis = 200)
                ) {
                    // onClick only sets expanded to true; only a row tap sets it back to false.
                    Link(
                            modifier = Modifier.alpha(1f - it),
                            text = stringResource(id = ConsentStrings.moreInfo),
                            link = "",
                            values = PaddingValues(0.dp, 8.dp),
                            onClick = { _, _ -> expanded = true }
                    )
                    if (expanded) {
                        Text(
                                text = about,
                                modifier = Modifier.alpha(it),
                                color = PrivacyTheme.colorScheme.onConsentsExpandedBackground,
                                style = PrivacyTheme.typography.consentsItemMore
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun TriStateSwitch(value: ConsentValue, onChoiceChanged: (ConsentValue) -> Unit) {
    // The factory builds the view once. update runs on first layout and again whenever value or
    // onChoiceChanged changes, keeping the view's choice and listener current.
    AndroidView(
            factory = ConsentChoiceSwitchFactory,
            update = {
                it.setChoice(value)
                it.setOnChoiceChangedListener(onChoiceChanged)
            }
    )
}
