/*
 * Lists the five top-level tabs of the app, each tying a navigation route and start destination to
 * a title string and a pair of icons, one for unselected and one for selected. AppState turns the
 * declaration order into the tab order and maps each constant to its feature's navigate call.
 */
package app.state2

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.glide.Drawables
import app.glide.StringResources

/**
 * Type for the top level destinations in the application.
 */
enum class TopLevelDestination(
    val route: String,
    val startDestination: String,
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    @DrawableRes val iconSelected: Int,
) {
    /**
     * Route and start destination differ, so the route names a graph that opens on its home
     * screen.
     */
    HOME(
        "home_graph",
        startDestination = "home",
        title = StringResources.nav_home,
        icon = Drawables.ic_home,
        iconSelected = Drawables.ic_home_selected
    ),
    GUIDE(
        "guide_graph",
        startDestination = "guide",
        title = StringResources.nav_guide,
        icon = Drawables.ic_guide,
        iconSelected = Drawables.ic_guide_selected
    ),
    REPLAY_VOD(
        "replay_vod_graph",
        startDestination = "replay_vod",
        title = StringResources.nav_replay_vod,
        icon = Drawables.ic_replay_vod,
        iconSelected = Drawables.ic_replay_vod_selected
    ),
    /**
     * Unlike the other tabs, the route carries no graph suffix.
     */
    SEARCH(
        "search",
        startDestination = "",
        title = StringResources.nav_search,
        icon = Drawables.ic_search,
        iconSelected = Drawables.ic_search_selected
    ),
    /**
     * Last constant, so it is the final entry in the tab list.
     */
    MORE(
        "more_graph",
        startDestination = "more",
        title = StringResources.nav_more,
        icon = Drawables.ic_more,
        iconSelected = Drawables.ic_more_selected
    )
}
