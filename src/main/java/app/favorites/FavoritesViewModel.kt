/*
 * Holds the favorites screen's state: a paged stream of content paired with optional content
 * options, a Compose-observable list of favorite contents, and a refresh timestamp. The pager
 * pulls pages from a paging source built over the menu and subscription repositories. A reload is
 * signalled by swapping in a new pager flow and stamping lastRefresh, either deferred
 * (markForRefresh, then refreshIfNeeded) or right after a successful bulk removal. Removal sends a
 * snapshot of the favorites to the content repository on a background coroutine, then either drops
 * those items and reports success or keeps the list and reports failure.
 */
package app.favorites

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.account2.NotificationHolder
import app.content.options.Gen8ContentOptions
import app.deeplink2.ScreenAction
import app.glide.Drawables
import app.glide.NotificationIconRes
import app.glide.StringResources
import app.model.Outcome
import app.model2.GroupType
import app.repository2.ContentRepository
import app.repository2.MenuRepository
import app.repository2.SubscriptionRepository
import channel.dto.ContentRequest
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import notification.NotificationBuilder

class FavoritesViewModel(
    private val animationDataService: MenuRepository,
    private val transactionDataService: SubscriptionRepository,
    private val contentDataService: ContentRepository,
    private val notificationDataService: NotificationHolder
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(FavoritesViewModel::class.java)

        /**
         * Reads the Application from the creation extras; checkNotNull throws
         * IllegalStateException when it is absent, and the cast throws ClassCastException when the
         * app is not a Gen8Application.
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val app = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val dataFactory = (app as Gen8Application).sessionManager
                return FavoritesViewModel(
                    dataFactory.menuRepository,
                    dataFactory.subscriptionRepository,
                    dataFactory.contentRepository,
                    dataFactory.notificationHolder
                ) as T
            }
        }
    }

    /**
     * Compose state, so composables reading lastRefresh recompose when a reload stamps it; it
     * stays 0 until the first reload.
     */
    private val _lastRefresh: MutableState<Long> = mutableStateOf(0)
    var lastRefresh: Long
        get() = _lastRefresh.value
        set(value) {
            _lastRefresh.value = value
        }

    private val loading: MutableState<Boolean> = mutableStateOf(false)
    var isLoading: Boolean
        get() = loading.value
        set(value) {
            loading.value = value
        }

    /**
     * A plain var, so reassigning it notifies nobody by itself; the lastRefresh change made
     * alongside each swap is what readers can key on to pick up the new flow.
     */
    private var _pagingFlow: Flow<PagingData<Pair<Content, Gen8ContentOptions?>>> = createPager()
    val pagingFlow: Flow<PagingData<Pair<Content, Gen8ContentOptions?>>>
        get() = _pagingFlow

    private var pendingRefresh = false
    private val favorites = mutableStateListOf<Content>()
    private val _pendingTransactions = SnapshotStateList<ScreenAction>()
    val pendingTransactions get() = _pendingTransactions

    // A new pager is built each time the list has to be reloaded from scratch
    private fun createPager(): Flow<PagingData<Pair<Content, Gen8ContentOptions?>>> {
        // Loading starts once the list is within 40 items (four pages of 10) of the loaded edge.
        // With placeholders off, the list holds only loaded items. Paging calls the factory lambda
        // for every new source, so each invalidation gets a fresh FavoritesPagingSource, which is
        // also passed the same 10.
        return Pager(
            PagingConfig(
                pageSize = 10,
                prefetchDistance = 4 * 10,
                enablePlaceholders = false
            ),
            pagingSourceFactory = {
                FavoritesPagingSource(
                    animationDataService,
                    transactionDataService,
                    10
                )
            }
        ).flow
    }

    /**
     * Replaces the contents wholesale and keeps duplicates in the given list as they are.
     */
    fun setFavorites(list: List<Content>) {
        favorites.clear()
        favorites.addAll(list)
    }

    /**
     * Membership uses Content equality with a linear scan, so adding an equal item twice leaves
     * one copy.
     */
    fun addFavorite(favorite: Content) {
        if (!favorites.contains(favorite)) {
            favorites.add(favorite)
        }
    }

    fun markForRefresh() {
        pendingRefresh = true
    }

    /**
     * The flag is cleared unconditionally, so two calls after one markForRefresh rebuild the pager
     * only once.
     */
    fun refreshIfNeeded() {
        if (pendingRefresh) {
            _pagingFlow = createPager()
            _lastRefresh.value = System.currentTimeMillis()
        }
        pendingRefresh = false
    }

    fun clearFavorites() {
        favorites.clear()
    }

    fun hasFavorites(): Boolean {
        return favorites.isNotEmpty()
    }

    fun isFavorite(content: Content): Boolean {
        return favorites.contains(content)
    }

    fun getFavoritesCount(): Int {
        return favorites.size
    }

    /**
     * remove drops only the first equal element, so a duplicate that came in through setFavorites
     * stays listed.
     */
    fun removeFavorite(content: Content) {
        if (favorites.contains(content)) {
            favorites.remove(content)
        }
    }

    fun removeFromFavorites(context: Context) {
        // Runs on Dispatchers.Default; the context is used only to resolve notification strings.
        viewModelScope.launch(Dispatchers.Default) {
            // Contents without a group type are sent as aggregates
            val sent = favorites.toList()
            val payload = sent.map { content ->
                ContentRequest(
                    content.id,
                    content.universe ?: GroupType.AGGREGATE
                )
            }
            // Example: a favorite with id "a" and a null universe becomes ContentRequest("a",
            // AGGREGATE).
            when (val result = contentDataService.getFavoriteContents(content = payload)) {
                is Outcome.Success -> {
                    isLoading = false
                    // Removes only the snapshot taken before the request, so favorites added while
                    // it was in flight survive.
                    favorites.removeAll(sent)
                    // Rebuilds the pager the same way as refreshIfNeeded but leaves pendingRefresh
                    // as it is.
                    _pagingFlow = createPager()
                    _lastRefresh.value = System.currentTimeMillis()
                    notificationDataService.show(
                        NotificationBuilder()
                            .withTitle(context.getString(StringResources.favorite_title))
                            .withDescription(context.getString(StringResources.favorite_message_removed))
                            .withLeftIcon(
                                NotificationIconRes.success,
                                Drawables.leftIconTint
                            )
                    )
                }

                is Outcome.Failure -> {
                    // On failure, the local list, the pager and lastRefresh are left untouched.
                    notificationDataService.show(
                        NotificationBuilder()
                            .withTitle(context.getString(StringResources.favorite_title))
                            .withDescription(context.getString(StringResources.favorite_message_remove_failed))
                            .withLeftIcon(
                                NotificationIconRes.failure,
                                Drawables.leftIconTint
                            )
                    )
                }
            }
        }
    }
}
