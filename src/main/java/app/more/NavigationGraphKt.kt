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
import animation.AnimationNavigation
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
import app.selriria.navigateToSelriRia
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
import home.HomeNavigation
import more.MoreNavigation
import radio.navigateToRadio
import radio.navigateToRadios
import nornenia.norneNiaGraph
import search.SearchNavigation

/**
 * Builds the app's navigation graph: home, guide, replay/VOD, search and more. Every handler
 * shares one NavController taken from appState, so back-stack changes made by any section are seen
 * by all of them.
 */
@Composable
fun Gen8NavHost(
    appState: AppState,
    modifier: Modifier = Modifier,
    startDestination: String = TopLevelDestination.HOME.route,
    eventViewModel: EventViewModel = viewModel(),
) {
    val navController = appState.navController
    val context = LocalContext.current
    // Throws ClassCastException if the composition is hosted by a context that is not an Activity.
    // The graph builders below rely on this same instance.
    val activity = context as Activity

    // The route strings passed to the handlers below ("replay_vod", "search") go to the
    // destination as its origin route. They must match the section that is doing the navigating.
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        // Home
        HomeNavigation.addHomeGraph(
            navGraphBuilder = this,
            windowSizeClass = appState.windowSizeClass,
            onChannelClick = ChannelPlayAction(context = context),
            onContentClick = ContentAction(navController = navController, context = context),
            onActionClick = ActionLayoutAction(navController = navController),
            homeGraphBuilderDelegate = HomeGraphBuilder(
                appState = appState,
                navController = navController,
                activity = activity,
                eventViewModel = eventViewModel,
                context = context
            )
        )

        // Guide
        guideGraph(
            navGraphBuilder = this,
            onChannelThematicClick = ChannelThematicAction(context = context),
            onGotoGuideClick = GuideAction(navController = navController),
            onSeeMoreClick = GuideAccessAction(navController = navController),
            guideGraphBuilderDelegate = GuideGraphBuilder(
                appState = appState,
                navController = navController,
                activity = activity,
                eventViewModel = eventViewModel
            )
        )

        // Replay Vod
        norneNiaGraph(
            navGraphBuilder = this,
            windowSizeClass = appState.windowSizeClass,
            onChannelClick = ReplayChannelClickHandler(context = context),
            onContentClick = { content ->
                navController.navigateToContent("replay_vod", context, content)
            },
            onActionClick = { title, action, layout ->
                dispatchAction(navController, "replay_vod", title, action, layout)
            },
            animationGraph = {
                AnimationNavigation.addAnimationRoutes(
                    this,
                    "replay_vod",
                    appState.windowSizeClass,
                    onBackAction = { navController.popBackStack() },
                    onLiveChannelClick = { channel, program ->
                        startFipLive(context, channel, program)
                    },
                    onContentClick = { content ->
                        navController.navigateToContent(
                            "replay_vod",
                            context,
                            content
                        )
                    },
                    onActionClick = { title, action, layout ->
                        dispatchAction(
                            navController,
                            "replay_vod",
                            title,
                            action,
                            layout
                        )
                    },
                    onStoreClick = { store, category ->
                        navigateToStoreSection(
                            navController,
                            "replay_vod",
                            store,
                            category
                        )
                    }
                )
            }
        )

        // Search
        SearchNavigation.addSearchScreen(
            navGraphBuilder = this,
            windowSizeClass = appState.windowSizeClass,
            onContentClick = { content ->
                navController.navigateToContent("search", context, content)
            }
        )

        //More
        MoreNavigation.addMoreGraph(
            navGraphBuilder = this,
            onMenuClick = MoreItemClickHandler(navController = navController, context = context),
            onThemeRefresh = MainActivityRefresher(context = context),
            onProfileChanged = MainActivityFlagHandler(context = context),
            onOtherMenuClick = MoreItemSelectHandler(navController = navController, activity = activity),
            moreGraphDelegate = MoreGraphBuilder(
                appState = appState,
                navController = navController,
                activity = activity,
                eventViewModel = eventViewModel,
                context = context
            )
        )

    }
}

private val logger = LoggerFactory.getLogger("NavigationGraph")

private fun startFipContent(context: Context, content: Content) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.buildContentExtras(content)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

/**
 * thematic defaults to null, so the replay animation routes open a live FIP with only the channel
 * and program.
 */
private fun startFipLive(context: Context, channel: Channel, program: Program?, thematic: ChannelThematic? = null) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.buildLiveExtras(channel, program, thematic)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

private fun startFipRecordEntry(context: Context, record: Record) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.buildRecordExtras(record)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

/**
 * Nothing is started when the download has no media stream or its content is not a
 * Gen8MediaContent. The click is then dropped without any feedback.
 */
private fun startFipMediaStream(context: Context, download: DownloadItem) {
    val mediaStream = download.getMediaStream()
    if (mediaStream != null) {
        val mediaContent = mediaStream.mediaContent
        if (mediaContent is Gen8MediaContent) {
            val intent = Intent(context, FipActivity::class.java)
            // The image URL asks for a 16:9 extra-tall picture with fallback allowed. If the
            // content has no images, a null URL is passed on.
            val images = (mediaStream.mediaContent as Gen8MediaContent).images
            val bundle = FipActivity.buildMediaStreamExtras(
                mediaContent.id,
                Gen8Converters.convertUniverse(mediaContent.universe),
                mediaContent.title,
                images?.getImageUrl(context, ScreenFormat.FORMAT_16_9, ImageHeight.EXTRA_TALL, useFallback = true),
                mediaStream
            )
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}

private fun startFipRecord(context: Context, recordId: String) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.buildRecordingIdExtras(recordId)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

private fun startFipByIds(context: Context, formId: String, angleId: String) {
    val intent = Intent(context, FipActivity::class.java)
    val bundle = FipActivity.buildIdsExtras(formId, angleId)
    intent.putExtras(bundle)
    context.startActivity(intent)
}

/**
 * Only five action kinds are handled here; any other action does nothing. Unlike
 * navigateToContent, a DisplaySpot here also passes the rail layout on to the grid.
 */
private fun dispatchAction(navController: NavController, prevRoute: String, title: String, action: Action, stackRoute: RailLayout) {
    if (action is ActionDisplayRadioMosaic) {
        navigateToRadios(navController, prevRoute)
    } else if (action is Action.DisplaySpot) {
        AnimationNavigation.navigateToAnimationGrid(navController, prevRoute, action.getId(), title, stackRoute)
    } else if (action is Action.DisplayTile) {
        AnimationNavigation.navigateToAnimationTile(navController, prevRoute, action.getParentId(), action.getTileId(), title)
    } else if (action is Action.DisplayStore) {
        AnimationNavigation.navigateToStore(navController, prevRoute, action.getStoreId(), title)
    } else if (action is Action.DisplayStructure) {
        AnimationNavigation.navigateToStructure(navController, prevRoute, action.getMenuId(), title)
    }
}

/**
 * Routes a clicked content item by the type of its action. A null action, or a type not listed
 * below, leaves the screen unchanged. The branches test disjoint types, so their order does not
 * change the result.
 */
fun NavController.navigateToContent(from: String, context: Context, content: Content) {
    val action = content.getAction()
    if (action != null) {
        if (action is Action.DisplayLeafCategory) {
            val title = content.getTitle()
            AnimationNavigation.navigateToStoreCategory(this, from, action.getStoreId(), action.getCategoryId(), title)
        } else if (action is Action.DisplayCategoryWithSubCategories) {
            val title = content.getTitle()
            AnimationNavigation.navigateToStoreWithCategory(this, from, action.getStoreId(), action.getCategoryId(), title)
        }
        else if (action is Action.DisplayFip) {
            // Fip and Live actions both open the content FIP from the content itself, not from the
            // action's fields.
            startFipContent(context, content)
        }
        else if (action is ActionDisplayFipRadio) {
            val radioId = action.getRadioId()
            // Radio content stays inside the nav graph instead of opening FipActivity.
            navigateToRadio(this, from, radioId)
        }
        else if (action is Action.DisplayLive) {
            startFipContent(context, content)
        }
        else if (action is Action.DisplayRecord) {
            // A recording opens by its id alone, through the recording-id extras.
            startFipRecord(context, action.getRecordingId())
        }
        else if (action is Action.DisplaySpot) {
            val title = content.getTitle()
            AnimationNavigation.navigateToAnimationGrid(this, from, action.getId(), title)
        }
        else if (action is Action.DisplayTile) {
            val title = content.getTitle()
            AnimationNavigation.navigateToAnimationTile(this, from, action.getParentId(), action.getTileId(), title)
        }
        else if (action is Action.DisplayStore) {
            val title = content.getTitle()
            AnimationNavigation.navigateToStore(this, from, action.getStoreId(), title)
        }
        else if (action is Action.DisplayStructure) {
            val title = content.getTitle()
            AnimationNavigation.navigateToStructure(this, from, action.getMenuId(), title)
        }
        else if (action is Action.GotoTvi) {
            // The four GotoTvi variants all land on the catalog root. Their channel, code or
            // option values are not passed on.
            navigateToCatalog(this)
        }
        else if (action is Action.GotoTviChannel) {
            navigateToCatalog(this)
        }
        else if (action is Action.GotoTviSiCode) {
            navigateToCatalog(this)
        }
        else if (action is Action.GotoTviMetaOption) {
            navigateToCatalog(this)
        }
        else if (action is Action.RedirectApp) {
            // Throws if context is not an Activity, because the store listing is opened from an
            // Activity.
            val activity = context as Activity
            ActivityHelper.openStoreListing(activity, action.getUrl())
        }
        else if (action is Action.DisplayDownloads) {
            navigateToDownloads(this, from)
        }
        else if (action is Action.DisplayRecords) {
            navigateToRecords(this, from)
        }
        else if (action is Action.DisplayFavorites) {
            AnimationNavigation.navigateToFavorites(this, from)
        }
        else if (action is Action.DisplayLorvetra) {
            AnimationNavigation.navigateToLorvetra(this, from)
        }
        else if (action is Action.DisplayPurchases) {
            AnimationNavigation.navigateToPurchases(this, from)
        }
    }
}

/**
 * Only Primary and Secondary items navigate; any other Item is ignored. A Primary item opens a
 * leaf category and a Secondary item opens a store with its sub-categories.
 */
private fun navigateToStoreSection(
    navController: NavController,
    prevRoute: String,
    store: Store?,
    itemClicked: Item
) {
    if (itemClicked is Item.Primary) {
        val title = itemClicked.getTitle()
        // A null store still navigates, with an empty store id.
        val storeId = store?.id ?: ""
        AnimationNavigation.navigateToStoreCategory(navController, prevRoute, storeId, itemClicked.getId(), title)
    } else if (itemClicked is Item.Secondary) {
        val title = itemClicked.getTitle()
        val storeId = store?.id ?: ""
        AnimationNavigation.navigateToStoreWithCategory(navController, prevRoute, storeId, itemClicked.getId(), title)
    }
}

private fun showSelectLineDialog(
    context: Context,
    navController: NavHostController,
    dialog: TviServiceAccess.ShowSelectTviLineDialog,
    isCatalog: Boolean
) {
    // The dialog lists the lines from the access result. Picking one only chooses the destination,
    // which depends on isCatalog.
    val fragment = SelectLineDialogFragment.newInstance(dialog.accountData, dialog.accountLines)
    fragment.setListener(object : SelectLineListener {
        override fun onSelected(accountData: AccountData, accountLine: AccountLine) {
            if (isCatalog) {
                navigateToCatalog(navController)
            } else {
                navigateToSelriRia(navController)
            }
        }
    })
    // context must be an AppCompatActivity, or this cast throws. The fragment is shown under the
    // tag "ShowSelectLine".
    fragment.show((context as AppCompatActivity).supportFragmentManager, "ShowSelectLine")
}
