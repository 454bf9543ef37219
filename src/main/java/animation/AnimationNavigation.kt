/*
 * Registers Compose navigation destinations for the grid, structure, favorites, purchases, radio,
 * lorvetra, store-category and store screens, and adds NavController helpers that build the route
 * strings those destinations match. Each route embeds the caller's `from` value, so the same
 * screens can be registered more than once under different route names. Each navigate helper must
 * produce text that matches its registered pattern: the same prefix, the same path arguments and
 * query names that the composable reads back, with titles passed through Uri.encode. Arguments
 * come back out of the back-stack entry's Bundle, and missing ones fall back to defaults or empty
 * strings.
 */
package animation

import android.net.Uri
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import animation.grid.GridAnimationScreen
import app.extension.RailRatioMapper
import app.extension.navigateIfNotCurrent
import app.favorites.FavoritesScreen
import app.model2.Item
import app.model2.RailLayout
import app.purchases.PurchasesScreen
import app.store.StoreScreen
import app.store.category.StoreCategoryContentsScreen
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.ui.animation.grid.GridAnimationPagingDataType
import media.parseAspectRatio
import radio.addRadioRoute
import lorvetra.LorvetraScreen

/**
 * Registers every route in one call with the same `from`, so a helper called with that `from`
 * reaches a destination in this graph. Grid and favorites share onContentClick, and the two
 * show-more callbacks are routed separately to the structure and store screens.
 */
fun NavGraphBuilder.addAnimationRoutes(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onAnimationShowMoreClick: (id: String, showMore: Action?, railLayout: RailLayout) -> Unit,
    onStoreShowMoreClick: (store: Store?, categories: Item?) -> Unit,
) {
    addAnimationGridRoute(from = from, windowSizeClass = windowSizeClass, onBackClick = onBackClick, onContentClick = onContentClick)
    addAnimationStructureRoute(
        from = from,
        windowSizeClass = windowSizeClass,
        onBackClick = onBackClick,
        onOnfyContentClick = onOnfyContentClick,
        onContentClick = onContentClick,
        onShowMoreClick = onAnimationShowMoreClick,
    )
    addAnimationFavoritesRoute(from = from, onBackClick = onBackClick, onContentClick = onContentClick)
    addPurchasesRoute(from, windowSizeClass, onBackClick, onContentClick)
    addRadioRoute(from = from, windowSizeClass = windowSizeClass, onBackClick = onBackClick)
    addLorvetraRoute(from = from, windowSizeClass = windowSizeClass, onBackClick = onBackClick, onContentClick = onContentClick)
    addStoreCategoryRoute(from = from, windowSizeClass = windowSizeClass, onBackClick = onBackClick, onContentClick = onContentClick)
    addStoreRoute(from = from, onBackClick = onBackClick, onContentClick = onContentClick, onShowMoreClick = onStoreShowMoreClick)
}

fun NavGraphBuilder.addAnimationGridRoute(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
) {
    // The id and type are path segments and so must be present. The title and layout are optional
    // query arguments.
    composable(
        route = "animation_grid$from/{type}/{id}?title={title}&layout={layout}",
        arguments = listOf(
            navArgument("type") {
                type = NavType.StringType
            },
            navArgument("id") {
                type = NavType.StringType
            },
            navArgument("title") {
                defaultValue = null
                nullable = true
            },
            navArgument("layout") {
                // An absent layout reads back as "" rather than null, which the blank check below
                // turns into null.
                defaultValue = ""
            }
        )
    ) { navBackStackEntry ->
        val type = navBackStackEntry.arguments?.getString("type")
        val id = navBackStackEntry.arguments?.getString("id") ?: ""
        // A blank layout argument means that no layout was given
        val layout = navBackStackEntry.arguments?.getString("layout")?.let {
            // RailLayout.valueOf needs an exact constant name and throws IllegalArgumentException
            // for any other non-blank text.
            if (it.isBlank()) null else RailLayout.valueOf(it)
        }
        // The spot type keeps a possibly null layout, while tile falls back to RAIL_2_3. For
        // example, ".../tile/42" with no layout gives Tile("42", RAIL_2_3). A null or unrecognised
        // type gives Unknown.
        val pagingType = when (type) {
            "spot" -> GridAnimationPagingDataType.Spot(spotId = id, layout = layout)
            "tile" -> GridAnimationPagingDataType.Tile(tileId = id, layout = layout ?: RailLayout.RAIL_2_3)
            else -> GridAnimationPagingDataType.Unknown
        }
        // Null when the query omits title, because the argument is nullable with a null default.
        val title = navBackStackEntry.arguments?.getString("title")
        GridAnimationScreen(
            windowSizeClass = windowSizeClass,
            pagingDataType = pagingType,
            title = title,
            onContentClick = onContentClick,
            onBackClick = onBackClick,
        )
    }
}

fun NavGraphBuilder.addAnimationStructureRoute(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (id: String, showMore: Action?, railLayout: RailLayout) -> Unit,
) {
    // Both arguments are path segments, so navigateToStructure always fills title, encoding it so
    // that a "/" in it stays inside one segment.
    composable(
        route = "animation_structure$from/{structureId}/{title}",
        arguments = listOf(
            navArgument("structureId") {
                type = NavType.StringType
            },
            navArgument("title") {
                type = NavType.StringType
            },
        )
    ) { navBackStackEntry ->
        val structureId = navBackStackEntry.arguments?.getString("structureId") ?: ""
        // The elvis fallbacks only matter if the Bundle or the key is missing. A matched route
        // always supplies both segments.
        val title = navBackStackEntry.arguments?.getString("title") ?: ""
        AnimationScreen(
            windowSizeClass = windowSizeClass,
            menuId = structureId,
            title = title,
            onOnfyContentClick = onOnfyContentClick,
            onContentClick = onContentClick,
            onShowMoreClick = onShowMoreClick,
            onBackClick = onBackClick,
        )
    }
}

fun NavGraphBuilder.addAnimationFavoritesRoute(
    from: String,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
) {
    composable(
        route = "animation_favorites_$from",
    ) { navBackStackEntry ->
        FavoritesScreen(onBackClick = onBackClick, onContentClick = onContentClick)
    }
}

fun NavController.navigateToStructure(from: String, menuId: String, title: String) {
    // menuId is inserted without encoding, so it must already be a single path segment. A title
    // such as "A/B" becomes "A%2FB".
    navigateIfNotCurrent("animation_structure$from/$menuId/${Uri.encode(title)}")
}

fun NavController.navigateToFavorites(from: String) {
    navigateIfNotCurrent("animation_favorites_$from")
}

/**
 * Always targets the "spot" grid type. The first query argument added takes "?" and a second one
 * takes "&". For example, a title of "Top 10" with no layout gives
 * "animation_grid{from}/spot/s1?title=Top%2010".
 */
fun NavController.navigateToAnimationGrid(from: String, spotId: String, title: String?, layout: RailLayout? = null) {
    var route = "animation_grid$from/spot/$spotId"
    if (title != null && layout != null) {
        // The layout is written through its string form and is read back by RailLayout.valueOf in
        // addAnimationGridRoute.
        route += "?title=${Uri.encode(title)}&layout=${layout}"
    } else if (title != null) {
        route += "?title=${Uri.encode(title)}"
    } else if (layout != null) {
        route += "?layout=${layout}"
    }
    navigateIfNotCurrent(route)
}

fun NavController.navigateToAnimationTile(from: String, tileId: String, tileContentPreferredImageRatio: String, title: String) {
    // The preferred ratio string is parsed by parseAspectRatio and mapped to a RailLayout by
    // RailRatioMapper.toRailSpotType. That result fills the layout query, so the grid route does
    // not fall back to RAIL_2_3 here.
    val layout = RailRatioMapper.toRailSpotType(tileContentPreferredImageRatio.parseAspectRatio())
    // Title is non-null here, so both query arguments are always present and the composable reads
    // them as given.
    navigateIfNotCurrent("animation_grid$from/tile/$tileId?title=${Uri.encode(title)}&layout=${layout}")
}

fun NavController.navigateToPurchases(from: String) {
    navigateIfNotCurrent("animation_purchases_$from")
}

fun NavController.navigateToLorvetra(from: String) {
    navigateIfNotCurrent("lorvetra_$from")
}
/**
 * Leaves out categoryId, so the store route supplies its "" default for that argument.
 */
fun NavController.navigateToStore(from: String, storeId: String, title: String? = null) {
    var route = "store_$from/$storeId"
    if (title != null) route += "?title=${Uri.encode(title)}"
    navigateIfNotCurrent(route)
}

/**
 * When title is null the query is omitted, and StoreCategoryContentsScreen then receives a null
 * title.
 */
fun NavController.navigateToStoreCategory(from: String, storeId: String, categoryId: String, title: String?) {
    var route = "store_category_$from/$storeId/$categoryId"
    if (title != null) route += "?title=${Uri.encode(title)}"
    navigateIfNotCurrent(route)
}

/**
 * categoryId opens the query with "?", so title has to join with "&". categoryId is not encoded
 * and must not contain query delimiters.
 */
fun NavController.navigateToStoreWithCategory(from: String, storeId: String, categoryId: String, title: String?) {
    var route = "store_$from/$storeId?categoryId=$categoryId"
    if (title != null) route += "&title=${Uri.encode(title)}"
    navigateIfNotCurrent(route)
}

fun NavGraphBuilder.addPurchasesRoute(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
) {
    // A fixed route with no arguments, so repeated calls with the same `from` target one
    // destination.
    composable(
        route = "animation_purchases_$from",
    ) { PurchasesScreen(windowSizeClass, onBackClick, onContentClick) }
}

fun NavGraphBuilder.addLorvetraRoute(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
) {
    composable(
        route = "lorvetra_$from",
    ) { LorvetraScreen(windowSizeClass, onBackClick, onContentClick) }
}

fun NavGraphBuilder.addStoreCategoryRoute(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
) {
    // Unlike the store route, an absent title here stays null rather than becoming "".
    composable(
        route = "store_category_$from/{storeId}/{categoryId}?title={title}",
        arguments = listOf(
            navArgument("title") {
                defaultValue = null
                nullable = true
            },
            navArgument("storeId") {
                type = NavType.StringType
            },
            navArgument("categoryId") {
                type = NavType.StringType
            },
        )
    ) {
        val title = it.arguments?.getString("title")
        // The empty-string fallbacks keep both ids non-null for StoreCategoryContentsScreen.
        val storeId = it.arguments?.getString("storeId") ?: ""
        val categoryId = it.arguments?.getString("categoryId") ?: ""
        StoreCategoryContentsScreen(
            windowSizeClass = windowSizeClass,
            title = title,
            storeId = storeId,
            categoryId = categoryId,
            onContentClick = onContentClick,
            onBackClick = onBackClick,
        )
    }
}

fun NavGraphBuilder.addStoreRoute(
    from: String,
    onBackClick: () -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (Store?, Item?) -> Unit,
) {
    // Both query arguments default to "", so a route from navigateToStore that has no categoryId
    // still matches.
    composable(
        route = "store_$from/{storeId}?title={title}&categoryId={categoryId}",
        arguments = listOf(
            navArgument("title") {
                defaultValue = ""
            },
            navArgument("storeId") {
                type = NavType.StringType
            },
            navArgument("categoryId") {
                defaultValue = ""
            },
        )
    ) {
        val title = it.arguments?.getString("title") ?: ""
        val storeId = it.arguments?.getString("storeId")
        // When navigateToStore was used, this is "" from the default rather than null, so
        // StoreScreen sees an empty categoryId.
        val categoryId = it.arguments?.getString("categoryId")
        StoreScreen(
            title = title,
            storeId = storeId,
            categoryId = categoryId,
            onContentClick = onContentClick,
            onShowMoreClick = onShowMoreClick,
            onBackClick = onBackClick,
        )
    }
}
