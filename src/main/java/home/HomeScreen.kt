/*
 * Shows the home screen as a top bar above an AnimationView. The AnimationView is driven by
 * HomeViewModel state, receives the caller's click callbacks, and has its retry action wired to
 * the view model. On entering composition the screen reports a home view event to
 * AnalyticsTracker. On each lifecycle resume it asks the view model to load the home animation, so
 * returning to the screen requests fresh content.
 */
package home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import animation.AnimationView
import app.activityhelper.AnalyticsTracker
import app.model2.RailLayout
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import core.R
import org.slf4j.LoggerFactory
import ui.common.OnLifecycleEvent
import ui.common.topBar

private val LOG = LoggerFactory.getLogger("HomeScreen")

@Composable
fun HomeScreen(
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action?, RailLayout) -> Unit,
) {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so recomposition
    // reuses the same view model instead of building a new one through the factory.
    val viewModel: HomeViewModel = viewModel(factory = HomeViewModel.factory)
    val context = LocalContext.current
    // Keyed on Unit, so the effect runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackView(context.getString(R.string.gen8_event_view_home))
    }
    // collectAsState recomposes this screen whenever the view model's state flow emits, and the
    // delegated value is handed straight to AnimationView.
    val state by viewModel.state.collectAsState()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        topBar(stringResource(id = R.string.home_title), modifier = Modifier.statusBarsPadding())
        // The trailing lambda is the retry action, forwarded to the view model.
        AnimationView(
            windowSizeClass = windowSizeClass,
            uiState = state,
            onOnfyContentClick = onOnfyContentClick,
            onContentClick = onContentClick,
            onShowMoreClick = onShowMoreClick
        ) { viewModel.retry() }
    }
    OnLifecycleEvent(LocalLifecycleOwner.current) { _, event ->
        when (event) {
            // Only ON_RESUME triggers a load; every other event reported by OnLifecycleEvent is
            // ignored.
            Lifecycle.Event.ON_RESUME -> viewModel.loadHomeAnimation()
            else -> {}
        }
    }
}
