/*
 * Shows a privacy consent dialog for a session and, after it, an opt-in details screen. A
 * PrivacyViewModel supplies a loading flag, a UI state and a stream of events. While loading, the
 * session is handed to the view model and its events are forwarded to the close listener. When a
 * UI state exists, PrivacyDialog is drawn from its opt-out and opt-in responses. Dismissing with
 * details clears that state and caches the opt-in config, which shows PrivacyConsentsScreen until
 * its own dismissal empties the cache.
 */
package privacy.ui

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import app.privacy.consents.PrivacyConsentsScreen
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import privacy.ui.PrivacyViewModel.PrivacyEvent.EmptyEvent
import privacy.ui.PrivacyViewModel.PrivacyEvent.OnPrivacyResponseReceivedEvent

/**
 * Retrieve the dialog to display
 *
 * @param privacyActionListener listener for the requested actions
 * @param appName the name of the application
 * @param imageResId the default image
 */
@Composable
fun PrivacyBackground(
    modifier: Modifier = Modifier,
    closeListener: PrivacyScreenListener?,
    privacyActionListener: PrivacyMessageListener,
    session: PrivacySession,
    appName: String,
    @DrawableRes imageResId: Int? = null
) {
    val viewModel = viewModel<PrivacyViewModel>()
    val loading by viewModel.loadingFlow.collectAsState()

    val uiState by viewModel.uiStateFlow.collectAsState()
    val cachedDetails = remember { mutableStateOf<PrivacyConsentConfig?>(null) }

    if (loading) {
        // Keyed on Unit, this effect starts once while loading is true; if loading turns false the
        // branch leaves composition and the event collection is cancelled.
        LaunchedEffect(Unit) {
            viewModel.updateSession(session)
            viewModel.eventFlow.collect {
                when (it) {
                    // An empty event closes the whole flow through the listener.
                    EmptyEvent -> {
                        closeListener?.onClose()
                    }

                    is OnPrivacyResponseReceivedEvent -> {
                        closeListener?.onActionRequested(
                            parcours = it.privacyParcours,
                            config = it.privacyDataResponse
                        )
                    }
                }
            }
        }
    }

    uiState?.let {
        PrivacyDialog(
            modifier = modifier,
            session = session,
            optOutConsent = it.optOutResponse,
            optInConsent = it.optInResponse,
            appName = appName,
            iconRes = imageResId,
            onDismissRequest = { hasDetails ->
                viewModel.clearUiState()
                if (hasDetails) {
                    // The captured UI state still holds the opt-in response even though
                    // clearUiState has just been called, so it can be cached here.
                    cachedDetails.value = it.optInResponse
                }
            },
            onAnswerAllClick = { purposes, accepts ->
                viewModel.submitPurposeChoices(
                    session,
                    purposes,
                    accepts
                )
            },
            privacyActionListener = privacyActionListener,
            listener = closeListener
        )
    }

    cachedDetails.value?.let {
        // This screen cannot be dismissed by the user and is editable; its remembered onDismiss
        // clears the cache to hide it.
        PrivacyConsentsScreen(
            session = session,
            parcours = PrivacyParcours.REQUEST_OPTIN_DETAILS,
            config = it,
            dismissible = false,
            readOnly = false,
            privacyActionListener = privacyActionListener,
            screenListener = closeListener,
            onDismiss = remember(cachedDetails) {
                { cachedDetails.value = null }
            }
        )
    }
}
