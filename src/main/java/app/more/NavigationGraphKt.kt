/*
 * Builds the app's Compose navigation host and the helpers its click callbacks rely on. Each
 * helper either moves within the graph or starts FipActivity with an extras bundle from one of its
 * factory methods. Content clicks go through navigateToContent, which branches on the runtime type
 * of content.action. Show-more clicks go through dispatchAction, and store category clicks go
 * through navigateToStoreSection. Every in-graph helper takes a route string naming the section
 * the user came from ("home", "replay_vod", "search"), so one destination can be registered under
 * several sections. Several helpers cast their Context to Activity or AppCompatActivity, so they
 * must be called with an activity context.
 */
package app.more

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import app.activityhelper.ActivityHelper
import animation.addAnimationRoutes
import animation.navigateToAnimationGrid
import animation.navigateToAnimationTile
import animation.navigateToFavorites
import animation.navigateToLorvetra
import animation.navigateToPurchases
import animation.navigateToStore
import animation.navigateToStoreCategory
import animation.navigateToStoreWithCategory
import animation.navigateToStructure
import app.catalog2.navigateToCatalog
import app.deeplink2.ImageHeight
import app.deeplink2.ScreenFormat
import app.download.DownloadItem
import app.download2.navigateToDownloads
import app.extension.getImageUrl
import app.gen8.convert.Gen8Converters
import org.slf4j.LoggerFactory
import app.model2.Item
import app.model2.RailLayout
import app.records.screen.navigateToRecords
import app.state2.AppState
import app.state2.TopLevelDestination
import selriria.navigateToSelriRia
import app.tvi.dialog.SelectLineDialogFragment
import app.tvi.dialog.SelectLineListener
import app.webview.EventViewModel
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.model.ActionDisplayFipRadio
import com.welvelia.android.gen8.core.model.ActionDisplayRadioMosaic
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.core.model.TviServiceAccess
import guide.guideGraph
import home.homeGraph
import more.moreGraph
import radio.navigateToRadio
import radio.navigateToRadios
import nornenia.norneNiaGraph
import search.searchScreen

/**
 * Hosts every top-level section in a single NavHost; each section receives click callbacks that
 * feed the helpers below, and some sections nest more routes through their nestedGraphs lambdas.
 */
@Composable
fun Gen8NavHost(
    appState: AppState,
    modifier: Modifier = Modifier,
    startDestination: String = TopLevelDestination.HOME.route,
    eventViewModel: EventViewModel = viewModel(),
) {
    // The controller is taken from appState rather than created here, so the back stack is the one
    // appState holds and can inspect.
    val navController = appState.navController
    // The same context is captured by every FIP launch and by navigateToContent; RedirectApp later
    // casts it to Activity again.
    val context = LocalContext.current
    // Requires the composition to run inside an Activity; the cast throws ClassCastException for
    // any other Context.
    val activity = context as Activity

    // Unless a caller overrides it, startDestination is the HOME top-level route, so the home
    // graph is what the user sees first.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        // Home
        homeGraph(
            windowSizeClass = appState.windowSizeClass,
            onOnfyContentClick = context.startLiveChannel(),
            onContentClick = navController.ContentSelectHandler("home", context),
            onShowMoreClick = navController.ActionLayoutHandler("home"),
            nestedGraphs = {
                buildHomeGraph(
                    appState = appState,
                    navController = navController,
                    activity = activity,
                    eventViewModel = eventViewModel,
                    context = context
                )
            }
        )

        // Guide
        guideGraph(
            onChannelOrProgramClick = context.ChannelThematicHandler(),
            onGoFavoriteChannelsClick = navController.GuideAction(),
            goToNeedHelpChannels = navController.GuideAccessAction(),
            nestedGraphs = {
                buildGuideGraph(
                    appState = appState,
                    navController = navController,
                    activity = activity,
                    eventViewModel = eventViewModel
                )
            }
        )

        // Replay Vod
        norneNiaGraph(
            windowSizeClass = appState.windowSizeClass,
            onOnfyContentClick = context.startLiveChannel(),
            onContentClick = { content ->
                navController.navigateToContent("replay_vod", context, content)
            },
            onShowMoreClick = { title, action, layout ->
                dispatchAction(navController, "replay_vod", title, action, layout)
            },
            nestedGraphs = {
                addAnimationRoutes(
                    from = "replay_vod",
                    windowSizeClass = appState.windowSizeClass,
                    onBackClick = { navController.popBackStack() },
                    onOnfyContentClick = { channel, program ->
                        startFipLive(context, channel, program)
                    },
                    onContentClick = { content ->
                        navController.navigateToContent(
                            "replay_vod",
                            context,
                            content
                        )
                    },
                    onAnimationShowMoreClick = { title, action, layout ->
                        action?.let {
                            // A show-more click whose action is null is dropped here, because
                            // dispatchAction needs a non-null Action.
                            dispatchAction(
                                navController,
                                "replay_vod",
                                title,
                                it,
                                layout
                            )
                        }
                    },
                    onStoreShowMoreClick = { store, category ->
                        category?.let {
                            // A store click with no category does nothing, since
                            // navigateToStoreSection needs the clicked Item to choose a route.
                            navigateToStoreSection(
                                navController,
                                "replay_vod",
                                store,
                                it
                            )
                        }
                    }
                )
            }
        )

        // Search
        searchScreen(
            windowSizeClass = appState.windowSizeClass,
            onContentClick = { content ->
                navController.navigateToContent("search", context, content)
            }
        )
        // The contents found by a search open their routes under "search".
        addAnimationRoutes(
            from = "search",
            windowSizeClass = appState.windowSizeClass,
            onBackClick = { navController.popBackStack() },
            onOnfyContentClick = context.startLiveChannel(),
            onContentClick = navController.ContentSelectHandler("search", context),
            onAnimationShowMoreClick = navController.ActionLayoutHandler("search"),
            onStoreShowMoreClick = navController.StoreCategoryHandler("search")
        )

        //More
        moreGraph(
            onTviSectionItemClick = MoreItemClickHandler(navController = navController, context = context),
            onDisconnectClick = MainActivityRefresher(context = context),
            onResetClick = MainActivityFlagHandler(context = context),
            onSectionItemClick = MoreItemSelectHandler(navController = navController, activity = activity),
            nestedGraphs = {
                buildMoreGraph(
                    appState = appState,
                    navController = navController,
                    activity = activity,
                    eventViewModel = eventViewModel,
                    context = context
                )
            }
        )

    }
}

private val logger = LoggerFactory.getLogger("NavigationGraph")

/**
 * The actions of the section handlers, on the helpers below.
 */
internal fun Context.startLiveChannel(channel: Channel, epg: Program?, thematic: ChannelThematic? = null) =
    startFipLive(this, channel, epg, thematic)

/**
 * Takes a Record object and resolves to startFipRecordEntry; the two-argument startFipRecord
 * further down takes a recording ID string and builds a different bundle.
 */
internal fun Context.startFipRecord(record: Record) = startFipRecordEntry(this, record)

/**
 * Starts nothing when the download has no media stream or its content is not Gen8MediaContent,
 * because startFipMediaStream only launches inside both checks.
 */
internal fun Context.openMediaStream(download: DownloadItem) = startFipMediaStream(this, download)

/**
 * Receiver-style wrapper, so section code holding a NavHostController can call this without naming
 * the free function.
 */
internal fun NavHostController.openContent(mode: String, context: Context, content: Content) =
    navigateToContent(mode, context, content)

/**
 * Same as navigateToContent's show-more counterpart: forwards to dispatchAction with this
 * controller as the first argument.
 */
internal fun NavHostController.openAction(mode: String, title: String, action: Action, layout: RailLayout) =
    dispatchAction(this, mode, title, action, layout)

/**
 * Forwards to navigateToStoreSection; a null store is still allowed and is handled there.
 */
internal fun NavHostController.openCategory(mode: String, store: Store?, category: Item) =
    navigateToStoreSection(this, mode, store, category)

/**
 * navigateToContent uses this for both Action.DisplayFip and Action.DisplayLive, so the two
 * actions reach FipActivity with the same content bundle.
 */
internal fun startFipContent(context: Context, content: Content) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.contentBundle(content)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

/**
 * The program may be null and the thematic defaults to null, so a channel can be opened with no
 * programme or thematic attached.
 */
internal fun startFipLive(context: Context, channel: Channel, program: Program?, thematic: ChannelThematic? = null) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.channelBundle(channel, program, thematic)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

/**
 * Builds the bundle from the whole Record object, unlike startFipRecord, which only has a
 * recording ID.
 */
internal fun startFipRecordEntry(context: Context, record: Record) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.recordBundle(record)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

internal fun startFipMediaStream(context: Context, download: DownloadItem) {
    // Both checks must pass for an activity to start; a missing stream or a different content type
    // ends the call with no feedback.
    val mediaStream = download.mediaStream
    if (mediaStream != null) {
        val mediaContent = mediaStream.mediaContent
        if (mediaContent is Gen8MediaContent) {
            val intent = Intent(context, FipActivity::class.java)
            // The images may be null; the safe call below then passes a null image URL into the
            // bundle.
            val images = (mediaStream.mediaContent as Gen8MediaContent).images
            // The bundle carries the content ID, the universe converted by Gen8Converters, the
            // title, a 16:9 extra-tall image URL and the stream itself, so FipActivity can play
            // the download without fetching the content again.
            val bundle = FipActivity.mediaBundle(
                mediaContent.id,
                Gen8Converters.convertUniverse(mediaContent.universe),
                mediaContent.title,
                images?.getImageUrl(context, ScreenFormat.FORMAT_16_9, ImageHeight.EXTRA_TALL),
                mediaStream
            )
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}

/**
 * Used for Action.DisplayRecord, where only the recording ID is known from the clicked content.
 */
internal fun startFipRecord(context: Context, recordId: String) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.recordingBundle(recordId)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

/**
 * Opens FipActivity from a pair of IDs through subscriptionBundle, without a content, channel or
 * record object.
 */
internal fun startFipByIds(context: Context, formId: String, angleId: String) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.subscriptionBundle(formId, angleId)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

/**
 * The first matching type wins, and an action of any other type does nothing. For example,
 * DisplaySpot passes the rail layout on as stackRoute, while navigateToContent's DisplaySpot
 * branch calls navigateToAnimationGrid without a layout.
 */
internal fun dispatchAction(navController: NavController, prevRoute: String, title: String, action: Action, stackRoute: RailLayout) {
    // ActionDisplayRadioMosaic opens the radio list and ignores the title, since navigateToRadios
    // takes only the previous route.
    if (action is ActionDisplayRadioMosaic) {
        navController.navigateToRadios(prevRoute)
    } else if (action is Action.DisplaySpot) {
        navController.navigateToAnimationGrid(prevRoute, action.id, title, stackRoute)
    } else if (action is Action.DisplayTile) {
        navController.navigateToAnimationTile(prevRoute, action.tileId, action.tileContentPreferredImageRatio, title)
    } else if (action is Action.DisplayStore) {
        navController.navigateToStore(prevRoute, action.storeId, title)
    } else if (action is Action.DisplayStructure) {
        navController.navigateToStructure(prevRoute, action.menuId, title)
    }
}

/**
 * A null action does nothing. Otherwise the first branch whose type matches decides, and unmatched
 * types are ignored. Branches that navigate in the graph take the title from content.title and
 * pass from as the previous route. FIP branches start an activity instead, and the four GotoTvi
 * variants all open the catalog without using from.
 */
fun NavController.navigateToContent(from: String, context: Context, content: Content) {
    val action = content.action
    if (action != null) {
        // A leaf category opens a single category page, while DisplayCategoryWithSubCategories
        // below opens the store on that category; both take the same store and category IDs.
        if (action is Action.DisplayLeafCategory) {
            val title = content.title
            navigateToStoreCategory(from, action.storeId, action.categoryId, title)
        } else if (action is Action.DisplayCategoryWithSubCategories) {
            val title = content.title
            navigateToStoreWithCategory(from, action.storeId, action.categoryId, title)
        }
        else if (action is Action.DisplayFip) {
            startFipContent(context, content)
        }
        else if (action is ActionDisplayFipRadio) {
            // Radios are opened by ID inside the graph, not through FipActivity.
            val radioId = action.radioId
            navigateToRadio(from, radioId)
        }
        else if (action is Action.DisplayLive) {
            startFipContent(context, content)
        }
        else if (action is Action.DisplayRecord) {
            startFipRecord(context, action.recordingId)
        }
        else if (action is Action.DisplaySpot) {
            val title = content.title
            navigateToAnimationGrid(from, action.id, title)
        }
        else if (action is Action.DisplayTile) {
            val title = content.title
            navigateToAnimationTile(from, action.tileId, action.tileContentPreferredImageRatio, title)
        }
        else if (action is Action.DisplayStore) {
            val title = content.title
            navigateToStore(from, action.storeId, title)
        }
        else if (action is Action.DisplayStructure) {
            val title = content.title
            navigateToStructure(from, action.menuId, title)
        }
        else if (action is Action.GotoTvi) {
            // All four GotoTvi variants lead to the same catalog route and ignore their own
            // fields.
            navigateToCatalog()
        }
        else if (action is Action.GotoTviChannel) {
            navigateToCatalog()
        }
        else if (action is Action.GotoTviSiCode) {
            navigateToCatalog()
        }
        else if (action is Action.GotoTviMetaOption) {
            navigateToCatalog()
        }
        else if (action is Action.RedirectApp) {
            // Requires an activity context; the store listing is opened from the action's URL
            // through ActivityHelper.
            val activity = context as Activity
            ActivityHelper.openStoreListing(activity, action.url)
        }
        else if (action is Action.DisplayDownloads) {
            // Downloads, records, favorites, the Lorvetra page and purchases each need only the
            // previous route, with no ID or title.
            navigateToDownloads(from)
        }
        else if (action is Action.DisplayRecords) {
            navigateToRecords(from)
        }
        else if (action is Action.DisplayFavorites) {
            navigateToFavorites(from)
        }
        else if (action is Action.DisplayLorvetra) {
            navigateToLorvetra(from)
        }
        else if (action is Action.DisplayPurchases) {
            navigateToPurchases(from)
        }
    }
}

/**
 * Item.Primary leads to the leaf category route and Item.Secondary to the store-with-category
 * route. Any other Item type does nothing. When the store is null, an empty store ID is passed on.
 */
internal fun navigateToStoreSection(
    navController: NavController,
    prevRoute: String,
    store: Store?,
    itemClicked: Item
) {
    if (itemClicked is Item.Primary) {
        val title = itemClicked.title
        val storeId = store?.id ?: ""
        navController.navigateToStoreCategory(prevRoute, storeId, itemClicked.id, title)
    } else if (itemClicked is Item.Secondary) {
        val title = itemClicked.title
        val storeId = store?.id ?: ""
        navController.navigateToStoreWithCategory(prevRoute, storeId, itemClicked.id, title)
    }
}

/**
 * Shows a line-selection dialog built from the account data and account lines in serviceAccess.
 * Once a line is selected, goToStore true opens the catalog and false opens the SelriRia route.
 */
internal fun Context.showSelectLineDialog(
    navController: NavHostController,
    serviceAccess: TviServiceAccess.ShowSelectTviLineDialog,
    goToStore: Boolean
) {
    val context = this
    val dialog = serviceAccess
    val isCatalog = goToStore
    // The dialog receives the account data and lines unchanged; the listener set next decides
    // where the app goes after a selection.
    val fragment = SelectLineDialogFragment.newInstance(dialog.accountData, dialog.accountLines)
    fragment.listener = (object : SelectLineListener {
        override fun onSelected(accountData: AccountData, accountLine: AccountLine) {
            if (isCatalog) {
                navController.navigateToCatalog()
            } else {
                navController.navigateToSelriRia()
            }
        }
    })
    // Requires an AppCompatActivity for its support fragment manager; the fragment is shown under
    // the tag "ShowSelectLine".
    fragment.show((context as AppCompatActivity).supportFragmentManager, "ShowSelectLine")
}
