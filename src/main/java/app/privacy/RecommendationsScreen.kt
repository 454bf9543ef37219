/*
 * Shows the recommendations screen as a top bar, a body chosen by the view model's state, and a
 * link row under it. Loading shows a loading indicator. Ready shows either an empty message or one
 * question with a switch. A switch change is written into the question's purpose and sent back
 * through setReco. The link row passes the result of getRuntimeVersion to onUrlClick. The two
 * navigation extensions register and open the screen under the same route string, so the two
 * copies must change together.
 */
package app.privacy

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.extension.navigateIfNotCurrent
import androidx.navigation.compose.composable

@androidx.compose.runtime.Composable
fun RecommendationsScreen(
    onBackClick: () -> kotlin.Unit,
    onUrlClick: (String) -> kotlin.Unit,
) {
    val sizes = ui.theme.Gen8Sizes
    // The factory is needed to build this view model, and viewModel scopes it to the nearest
    // ViewModelStoreOwner, so recomposition reuses the same instance.
    val recommendationsViewModel: RecommendationsViewModel = viewModel(factory = RecommendationsViewModel.factory)

    androidx.compose.foundation.layout.Column(
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        // Read once here so the same context serves both the analytics string lookup and the
        // setReco call in the switch handler.
        val context = androidx.compose.ui.platform.LocalContext.current
        // Reports the screen view once when the screen enters composition
        androidx.compose.runtime.LaunchedEffect(Unit) {
            app.activityhelper.AnalyticsTracker.trackScreen(context.getString(app.glide.StringResources.more_recommendations_tag))
        }

        ui.common.topBarWithNavigation(
            title = androidx.compose.ui.res.stringResource(app.glide.StringResources.more_recommendations_title),
            onNavigationIconClick = onBackClick,
            modifier = androidx.compose.ui.Modifier.statusBarsPadding(),
        )

        // Each subclass of the sealed state has a branch, so adding a state means adding a branch
        // here.
        when (val uiState = recommendationsViewModel.uiState) {
            is RecommendationsState.Loading -> {
                components.LoadingIndicator()
            }
            is RecommendationsState.Ready -> {
                val recoQuestion = uiState.recoQuestion
                // A Ready state without a question shows only the empty message, with no switch or
                // explanation text.
                if (recoQuestion == null) {
                    androidx.compose.material3.Text(
                        text = androidx.compose.ui.res.stringResource(app.glide.StringResources.more_recommendations_empty),
                        style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // weight(1f) gives this column the height left over in the outer column, which
                    // keeps the link row at the bottom while long text scrolls. The loading and
                    // empty branches have no weighted child, so there the link row sits directly
                    // under their content.
                    androidx.compose.foundation.layout.Column(
                        modifier = androidx.compose.ui.Modifier
                            .weight(1f)
                            .padding(horizontal = sizes.paddingS)
                            .verticalScroll(androidx.compose.foundation.rememberScrollState()),
                        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                        horizontalAlignment = androidx.compose.ui.Alignment.Start,
                    ) {
                        androidx.compose.material3.Text(
                            text = recoQuestion.title,
                            style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
                        )

                        // A null label falls back to an empty string so the switch still renders.
                        ui.common.SwitchWithLabel(
                            label = recoQuestion.purpose.label ?: "",
                            checked = recoQuestion.switchState
                        ) { state ->
                            recoQuestion.purpose.newValue = state
                            recommendationsViewModel.setReco(context, recoQuestion)
                        }

                        // A null longQuestion renders as an empty shaded box rather than being
                        // skipped.
                        androidx.compose.material3.Text(
                            modifier = androidx.compose.ui.Modifier
                                .background(androidx.compose.material3.MaterialTheme.colorScheme.outlineVariant)
                                .padding(horizontal = sizes.paddingS, vertical = sizes.paddingXs),
                            text = recoQuestion.purpose.longQuestion ?: "",
                            style = androidx.compose.material3.MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }

        // Padding comes before clickable, so the touch area and background cover only the inner
        // content, not the outer padding.
        androidx.compose.foundation.layout.Row(
            modifier = androidx.compose.ui.Modifier
                .padding(sizes.paddingS)
                .clickable(
                    onClick = {
                        onUrlClick(recommendationsViewModel.getRuntimeVersion())
                    },
                )
                .background(androidx.compose.material3.MaterialTheme.colorScheme.background),
            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
        ) {
            // With a null contentDescription, accessibility services skip the icon, and the text
            // beside it carries the meaning.
            androidx.compose.material3.Icon(
                painter = androidx.compose.ui.res.painterResource(app.glide.Drawables.more_recommendations_link_icon),
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.width(10.dp),
                tint = ui.theme.Gen8ThemeValues.colors.brand,
            )
            androidx.compose.material3.Text(
                modifier = androidx.compose.ui.Modifier
                    .weight(1f)
                    .padding(horizontal = sizes.paddingS),
                text = androidx.compose.ui.res.stringResource(app.glide.StringResources.more_recommendations_link),
                color = ui.theme.Gen8ThemeValues.colors.brand,
                textDecoration = androidx.compose.ui.text.style.TextDecoration.Underline,
                style = androidx.compose.material3.MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * The route string must match the one registered in recommendationsScreen, or navigation finds no
 * destination.
 */
fun androidx.navigation.NavController.navigateToRecommendations() {
    navigateIfNotCurrent("more_recommendations")
}

/**
 * Both callbacks pass unchanged to the composable, so back and link handling stay with the
 * caller's navigation code.
 */
fun androidx.navigation.NavGraphBuilder.recommendationsScreen(
    onBackClick: () -> kotlin.Unit,
    onUrlClick: (String) -> kotlin.Unit,
) = composable(route = "more_recommendations") {
    RecommendationsScreen(
        onBackClick = onBackClick,
        onUrlClick = onUrlClick,
    )
}
