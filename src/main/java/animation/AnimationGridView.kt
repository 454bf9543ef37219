/*
 * Shows a grid's contents as a lazy vertical grid of untitled square tiles with a fixed number of
 * columns. The column count comes from the 1:1 rail layout for the window size class, and it is
 * rebuilt only when that class changes. Each tile resolves a small 1:1 image URL with the current
 * context. Clicks report the tile's content back through onContentClick.
 */
package animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.deeplink2.ImageHeight
import app.deeplink2.Layout
import app.deeplink2.ScreenFormat
import app.extension.getImageUrl
import app.extension.getNbItemsPerRow
import app.model2.RailLayout
import com.dalrera.android.tv.gen8.model.Content
import ui.common.Item11Untitled
import ui.theme.Gen8ThemeValues

object AnimationGridView {

    /**
     * Reading value during composition subscribes the caller, so a new derived count recomposes
     * the grid with the updated column number.
     */
    private fun columnCount(state: State<Int>): Int = state.value

    @Composable
    fun AnimationGrid(
        windowSizeClass: WindowSizeClass,
        animationGrid: Layout.Grid,
        onContentClick: (Content) -> Unit,
        modifier: Modifier = Modifier,
    ) {
        // Number of columns follows the 1:1 rail layout for the current window size
        val nbColumns = remember(windowSizeClass) { derivedStateOf { RailLayout.RAIL_1_1.getNbItemsPerRow(windowSizeClass) } }
        LazyVerticalGrid(
            columns = GridCells.Fixed(columnCount(nbColumns)),
            modifier = modifier,
            contentPadding = PaddingValues(
                horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint,
                vertical = Gen8ThemeValues.dimens.buttonHeight,
            ),
            verticalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.mediumWidthBreakpoint),
            horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.mediumWidthBreakpoint),
        ) {
            // Keys pair the position with the content id, so repeated ids stay unique; items 2 and
            // 5 with id "x" give "2-x" and "5-x".
            items(
                count = animationGrid.contents.size,
                key = { index -> "$index-${animationGrid.contents[index].content.id}" },
            ) { index ->
                val content = animationGrid.contents[index]
                // isValid is taken directly from hasAccess. The click passes the inner content,
                // not the wrapping grid element, to onContentClick.
                Item11Untitled(
                    title = content.content.title,
                    imageUrl = content.content.images
                        .getImageUrl(LocalContext.current, ScreenFormat.FORMAT_1_1, ImageHeight.SMALL),
                    isValid = content.hasAccess,
                    onClick = { onContentClick(content.content) },
                )
            }
        }
    }
}
