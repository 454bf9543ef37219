/*
 * Renders a feed as one vertically scrolling lazy column, with an optional onfy section first and
 * then one row per rail. The surrounding box measures the available width and hands maxWidth to
 * every child view. Click callbacks are passed through unchanged to the child views that raise
 * them.
 */
package animation

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.deeplink2.Layout
import app.deeplink2.Rail
import app.model2.RailLayout
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import ui.theme.Gen8Sizes

object AnimationFeedView {

    // Lazy list key: position in the feed combined with the rail id
    private fun rowKey(index: Int, row: Rail): Any = "$index-${row.id}"

    @Composable
    fun AnimationFeed(
        modifier: Modifier = Modifier,
        animationFeed: Layout.Feed,
        onOnfyContentClick: (Channel, Program?) -> Unit,
        onContentClick: (Content) -> Unit,
        onShowMoreClick: (String, Action?, RailLayout) -> Unit
    ) {
        val mod = modifier.fillMaxHeight()
        // BoxWithConstraints exposes maxWidth inside its scope, so the onfy item and each rail
        // size themselves to the feed's own width.
        BoxWithConstraints(modifier = mod) {
            LazyColumn(
                modifier = Modifier.fillMaxHeight(),
                contentPadding = PaddingValues(0.dp, 0.dp, 0.dp, Gen8Sizes.paddingS),
            ) {
                val grid = animationFeed.onfy
                // When onfy is null no item is added, so the rails start at the top of the list.
                grid?.let {
                    item { AnimationOnfyView(animationOnfy = it, onOnfyContentClick = onOnfyContentClick, width = maxWidth) }
                }
                val rails = animationFeed.rails
                // Keys combine index and id, so two rails sharing an id still get distinct keys,
                // for example "0-a" and "1-a".
                items(
                    rails.size,
                    key = { index: Int -> rowKey(index, rails[index]) },
                ) { index ->
                    AnimationRailView(animationRail = rails[index], onContentClick = onContentClick, onShowMoreClick = onShowMoreClick, maxWidth = maxWidth)
                }
            }
        }
    }
}
