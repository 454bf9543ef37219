/*
 * Builds the animation screen. It gets an AnimationViewModel from its factory, logs a view event,
 * and asks the view model to load the given menu once. It then draws a top bar above
 * AnimationView, which is driven by the view model's state flow. AnimationScreen passes the click
 * callbacks and the view model's retry down to AnimationContent, which collects the state so that
 * each new value redraws the body.
 */
package animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

import app.R
import app.activityhelper.AnalyticsTracker
import app.model2.RailLayout
import ui.common.topBarWithNavigation

import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * The animation screen
 */
@Composable
fun AnimationScreen(
    windowSizeClass: WindowSizeClass,
    menuId: String,
    title: String,
    onOnfyContentClick: (channel: Channel, program: Program?) -> Unit,
    onContentClick: (contentWithPlaybackLocation: Content) -> Unit,
    onShowMoreClick: (title: String, action: Action?, layout: RailLayout) -> Unit,
    onBackClick: () -> Unit,
) {
    // viewModel() keeps one instance per ViewModelStoreOwner, so recomposition returns the same
    // view model and FACTORY is used only when it is first created.
    val viewModel = viewModel<AnimationViewModel>(factory = AnimationViewModel.FACTORY)
    val context = LocalContext.current

    // Keyed on Unit, this effect runs once when the screen enters composition and not on
    // recomposition, so the event is logged and the load starts only once per entry.
    LaunchedEffect(Unit) {
        AnalyticsTracker.trackEvent(context.getString(R.string.gen8_event_view_animation))
        viewModel.loadAnimation(menuId)
    }

    // viewModel::retry is bound to this instance, so the retry button in AnimationView calls back
    // into the same view model that owns the state.
    AnimationContent(
        windowSizeClass,
        viewModel,
        title,
        onOnfyContentClick,
        onContentClick,
        onShowMoreClick,
        onBackClick,
        viewModel::retry,
    )
}

@Composable
fun AnimationContent(
    windowSizeClass: WindowSizeClass,
    viewModel: AnimationViewModel,
    title: String,
    onOnfyContentClick: (channel: Channel, program: Program?) -> Unit,
    onContentClick: (contentWithPlaybackLocation: Content) -> Unit,
    onShowMoreClick: (title: String, action: Action?, layout: RailLayout) -> Unit,
    onBackClick: () -> Unit,
    onRetryClick: () -> Unit,
) {
    // Reading state.value below subscribes this composable, so every emission from the flow
    // recomposes AnimationView with the new AnimationUiState.
    val state = viewModel.state.collectAsState()

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // statusBarsPadding pushes the top bar below the system status bar.
        topBarWithNavigation(title, onBackClick, Modifier.statusBarsPadding())
        AnimationView(
            windowSizeClass,
            state.value,
            onOnfyContentClick,
            onContentClick,
            onShowMoreClick,
            onRetryClick,
        )
    }
}
