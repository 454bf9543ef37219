/*
 * Gets a PrivacyViewModel from its factory, starts one session fetch, and renders from the view
 * model's state. Only a Ready state with a non-null session draws the library's privacy background
 * inside PrivacyTheme, and URL clicks go through UrlClickHandler to onUrlClick.
 */
package privacy2

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welvelia.android.gen8.core.Gen8Application
import privacy.ui.PrivacyBackground as privacyBackground
import ui.theme.Gen8Sizes
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("")

/**
 * Shows the privacy background once the [PrivacyViewModel] has fetched the privacy session.
 *
 * @param onUrlClick Callback triggered when a URL is clicked.
 */
@Composable
fun PrivacyBackground(onUrlClick: (String) -> Unit) {

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the view model
    // and its state survive recomposition.
    val privacyViewModel: PrivacyViewModel =
        viewModel<PrivacyViewModel>(factory = PrivacyViewModel.FACTORY)

    val context = LocalContext.current

    // Fetch the session ONCE
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs when the composable enters composition and does not run
        // again on recomposition.
        privacyViewModel.fetchPrivacySession(context)
    }

    val state = privacyViewModel.state

    // Update UI with the PrivacyUiState
    when (state) {
        is PrivacyUiState.Ready -> {

            val privacySession = state.privacySession

            // A Ready state with a null session renders nothing, the same as Idle.
            if (privacySession != null) {
                PrivacyTheme {
                    // The cast throws if the application class is not Gen8Application.
                    val application = LocalContext.current.applicationContext as Gen8Application
                    privacyBackground(
                        modifier = Modifier.padding(Gen8Sizes.paddingXs),
                        null,
                        privacyActionListener = UrlClickHandler(onUrlClick),
                        session = privacySession,
                        appName = application.restrictedModeProvider.getTitle(context),
                        imageResId = application.restrictedModeProvider.getIconResId(),
                    )
                }
            }
        }

        PrivacyUiState.Idle -> {
            // Show nothing
        }
    }


}
