/*
 * Renders one rail as a column with a header, a horizontal lazy row of items sized from maxWidth
 * and an optional trailing show-more tile. While the rail is loading, placeholder contents stand
 * in for the real ones. The header's show-more handler and the trailing tile make the same check:
 * a radio action while background use is restricted sets a remembered flag that shows a dialog,
 * and any other action calls onShowMoreClick. Dismissing the dialog, or choosing its settings
 * option, clears that flag.
 */
package animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.activityhelper.FakeContentHelper
import app.deeplink2.Rail
import app.extension.computeItemWidth
import app.extension.computeShowMoreHeight
import app.extension.getNbItemsPerLine
import app.extension.isRadioAction
import app.model2.RailLayout
import background.ui.isBackgroundRestricted2
import background.ui.BackgroundRestrictedDialog
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import ui.common.RailHeaderView
import ui.common.RailItemView
import ui.common.RailShowMoreView
import components.gen8ButtonColors
import ui.theme.Gen8Sizes
import ui.theme.Gen8ThemeValues
import ui.theme.darkBrandPrimary

private val logger = org.slf4j.LoggerFactory.getLogger("AnimationRailView")

/**
 * Displays an animation rail: a header, a horizontal row of its contents
 * and, when the rail has a show-more action, a trailing show-more item.
 * While the rail is loading, placeholder contents are shown instead.
 */
@Composable
fun AnimationRailView(
    modifier: Modifier = Modifier,
    animationRail: Rail,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (title: String, action: Action?, layout: RailLayout) -> Unit,
    maxWidth: Dp
) {
    // The placeholder count is getNbItemsPerLine for maxWidth, so the loading row holds as many
    // items as the layout fits on one line at this width.
    val contentList = if (animationRail.isLoading) {
        FakeContentHelper.createFakeContents(animationRail.layout.getNbItemsPerLine(maxWidth))
    } else {
        animationRail.contents
    }
    // An empty list makes the view emit nothing, not even the permission dialog, so an open dialog
    // disappears if the contents become empty.
    if (contentList.isNotEmpty()) {
        // LocalContext.current can only be read during composition, so it is read here and
        // captured by the click lambdas, which run later, for the background-restriction check.
        val context = LocalContext.current
        // remember keeps the flag across recompositions, but it starts over as false whenever this
        // rail leaves and re-enters composition.
        var showRadioPermissionDialog by remember { mutableStateOf(false) }

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is chosen in this order: the string resource when titleResId is set, then
            // titleOverride, then title. The show-more callbacks pass only titleOverride ?: title,
            // so a resource-based title never reaches onShowMoreClick.
            val title =
                animationRail.titleResId?.let { stringResource(id = it) } ?: (animationRail.titleOverride ?: animationRail.title)
            RailHeaderView(
                title, animationRail.isLoading, animationRail.showMoreAction != null
            ) {
                animationRail.showMoreAction?.let {
                    if (it.isRadioAction && isBackgroundRestricted2(context)) {
                        showRadioPermissionDialog = true // Radio Permission Dialog
                    } else {
                        onShowMoreClick.invoke(
                            animationRail.titleOverride ?: animationRail.title,
                            animationRail.showMoreAction,
                            animationRail.layout
                        )
                    }
                }
            }

            // The width is computed once and shared by every item and by the show-more tile, whose
            // height is derived from it.
            val itemWidth = animationRail.layout.computeItemWidth(maxWidth)
            LazyRow(
                contentPadding = PaddingValues(horizontal = Gen8ThemeValues.dimens.compactWidthBreakpoint),
                horizontalArrangement = Arrangement.spacedBy(Gen8ThemeValues.dimens.mediumWidthBreakpoint)
            ) {

                // The index prefix keeps every key unique even when two contents return the same
                // id, since LazyRow rejects duplicate keys. It also means a key changes
                // when an item moves position.
                itemsIndexed(
                    contentList,
                    key = { index, content -> "$index-${content.id}" }) { _, content ->
                    RailItemView(
                        content, animationRail.layout, itemWidth, animationRail.isLoading
                    ) {
                        onContentClick.invoke(content)
                    }
                }

                // No tile is added while loading, so placeholder rows never offer a clickable
                // show-more. The header still learns whether an action exists and receives the
                // loading state.
                if (!animationRail.isLoading && animationRail.showMoreAction != null) {
                    item {
                        RailShowMoreView(
                            modifier = Modifier.height(
                                animationRail.layout.computeShowMoreHeight(itemWidth)
                            )
                        ) {
                            // This is the same radio and background-restriction decision as the
                            // header handler. Changing one without the other makes the two entry
                            // points behave differently.
                            if (animationRail.showMoreAction.isRadioAction == true && isBackgroundRestricted2(context)) {
                                showRadioPermissionDialog = true // Radio Permission Dialog
                            } else {
                                onShowMoreClick.invoke(
                                    animationRail.titleOverride ?: animationRail.title,
                                    animationRail.showMoreAction,
                                    animationRail.layout
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(Gen8Sizes.paddingS))
        }

        // Show Permission dialog for radios
        if (showRadioPermissionDialog) {
            // One lambda serves both dismiss and open-settings. On either path this view only
            // hides the dialog by clearing the flag.
            val dismissDialog = { showRadioPermissionDialog = false }
            BackgroundRestrictedDialog(
                modifier = Modifier.padding(Gen8Sizes.paddingS),
                onDismiss = dismissDialog,
                onOpenSettings = dismissDialog,
                isRestricted = true,
                shape = RoundedCornerShape(4.dp),
                colors = gen8ButtonColors(),
                textColor = darkBrandPrimary,
                elevation = 4.dp
            )
        }
    }
}
