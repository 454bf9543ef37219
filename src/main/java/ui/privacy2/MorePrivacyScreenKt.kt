/*
 * Shows the privacy consents in read-only form under a back-navigating top bar, at the route
 * "more_privacy". When it first enters composition it logs an analytics event and asks the view
 * model to fetch the privacy session. An Idle state shows a loading indicator, while a Ready state
 * that holds a session draws the consents screen inside the privacy theme and forwards URL taps
 * and dismissal to the caller. Any other state leaves only the top bar.
 */
package ui.privacy2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.activityhelper.AnalyticsTracker
import app.extension.navigateIfNotCurrent
import app.glide.StringResources
import app.privacy.consents.PrivacyConsentsScreen
import components.LoadingIndicator
import privacy.model.PrivacyParcours
import privacy.ui.PrivacyMessageListener
import privacy2.PrivacyTheme
import privacy2.PrivacyUiState
import privacy2.PrivacyViewModel
import ui.common.topBarWithNavigation

@Composable
fun MorePrivacyScreen(onUrlClick: (String) -> Unit, onDismissClick: () -> Unit, onBackClick: () -> Unit) {
    // The view model comes from the current view model store owner, so it survives recomposition
    // and the fetch result is kept.
    val viewModel = viewModel<PrivacyViewModel>(factory = PrivacyViewModel.FACTORY)

    val context = LocalContext.current

    val uiState = viewModel.state
    // Keyed on Unit, so the event and the fetch run once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackEvent(context.getString(StringResources.event_view_more_privacy))
        viewModel.fetchPrivacySession(context)
    }

    Column(
        Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        topBarWithNavigation(
            stringResource(StringResources.more_privacy_title),
            onBackClick,
            Modifier.statusBarsPadding()
        )

        // Binding to a local val lets the branches smart-cast the state.
        when (val state = uiState) {
            is PrivacyUiState.Idle -> LoadingIndicator()

            is PrivacyUiState.Ready -> {

                // A Ready state with a null session draws nothing below the top bar.
                state.privacySession?.also { configuration ->


                    PrivacyTheme {
                        // readOnly with SETTINGS parcours and no config shows the consents for
                        // viewing only.
                        PrivacyConsentsScreen(
                            session = configuration,
                            parcours = PrivacyParcours.SETTINGS,
                            config = null,
                            dismissible = true,
                            readOnly = true,
                            privacyActionListener = object : PrivacyMessageListener {
                                // Passes each URL the consent screen emits straight to the caller.
                                override fun onMessage(url: String) {
                                    // Handle URL click
                                    onUrlClick(url)
                                }
                            },
                            onDismiss = onDismissClick
                        )
                    }
                }

            }

            else -> {
                // do nothing
            }
        }
    }
}

// region -- Module
fun NavController.navigateToMorePrivacy() = navigateIfNotCurrent("more_privacy")

/**
 * Registers the destination under the same route string that navigateToMorePrivacy uses, so the
 * two must stay identical.
 */
fun NavGraphBuilder.addMorePrivacyScreen(
    onUrlClick: (String) -> Unit,
    onDismissClick: () -> Unit,
    onBackClick: () -> Unit,
) = composable("more_privacy") {
    MorePrivacyScreen(onUrlClick, onDismissClick, onBackClick)
}

// endregion
