/*
 * Chooses what the animation screen shows for each AnimationUiState: a loading indicator, a
 * centred error message with a retry button, or the loaded layout drawn as a grid or a feed. The
 * click callbacks come from AnimationContent and are passed down unchanged. Grid layouts receive
 * only the content click callback.
 */
package animation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import app.R
import app.deeplink2.Layout
import app.model2.RailLayout
import animation.AnimationFeedView.AnimationFeed
import animation.AnimationGridView.AnimationGrid
import components.Gen8Button
import components.LoadingIndicator
import ui.theme.Gen8Sizes

import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

@Composable
internal fun AnimationView(
    windowSizeClass: WindowSizeClass,
    uiState: AnimationUiState,
    onOnfyContentClick: (channel: Channel, program: Program?) -> Unit,
    onContentClick: (contentWithPlaybackLocation: Content) -> Unit,
    onShowMoreClick: (title: String, action: Action?, layout: RailLayout) -> Unit,
    onRetryClick: () -> Unit,
) {
    // The interface is sealed, so this when covers all three states without an else branch.
    when (uiState) {
        is AnimationUiState.Loading -> LoadingIndicator()

        is AnimationUiState.NoAnimation -> {
            // The Box fills the screen so the message can sit in the centre while the button is
            // pinned to the bottom, each aligned on its own.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(Gen8Sizes.paddingS),
                    text = stringResource(uiState.errorMessage.messageId),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )

                // Tapping this calls onRetryClick, which AnimationContent receives as the view
                // model's retry.
                Gen8Button(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = Gen8Sizes.spacingXl),
                    onRetryClick,
                    text = stringResource(id = R.string.retry),
                )
            }
        }

        is AnimationUiState.HasAnimation -> {
            // Only Grid and Feed are drawn; any other Layout variant falls to the empty else
            // branch and shows nothing.
            when (val animation = uiState.animation) {
                is Layout.Grid -> {
                    // A grid gets only onContentClick, so the channel and show-more callbacks do
                    // not reach grid layouts.
                    AnimationGrid(
                        windowSizeClass,
                        animation,
                        onContentClick,
                    )
                }

                is Layout.Feed -> {
                    // A feed gets all three click callbacks: channel with optional program,
                    // content, and show-more with its rail layout.
                    AnimationFeed(
                        animationFeed = animation,
                        onOnfyContentClick = onOnfyContentClick,
                        onContentClick = onContentClick,
                        onShowMoreClick = onShowMoreClick,
                    )
                }

                else -> {} // No support
            }
        }
    }
}
