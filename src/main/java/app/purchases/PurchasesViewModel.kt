/*
 * Supplies the purchases grid with paged Content and looks up stores by id. The factory takes both
 * repositories from the application's session manager. Callers collect pagingFlow. Refreshing
 * takes two steps: markRefreshNeeded only sets a flag, and refreshIfNeeded later swaps in a new
 * Pager and flow and records the time.
 */
package app.purchases

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.ui.animation.grid.GridAnimationPagingDataType
import com.welvelia.android.gen8.core.ui.animation.grid.GridAnimationPagingSource
import app.repository2.MenuRepository
import app.repository2.StoreRepository
import kotlinx.coroutines.flow.Flow
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PurchasesViewModel(private val animationDataService: MenuRepository, private val storeDataService: StoreRepository) : ViewModel() {

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(PurchasesViewModel::class.java)

        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the extras carry no application, and the cast
                // below fails unless it is a Gen8Application.
                val application = checkNotNull(extras[APPLICATION_KEY])
                val sessionManager = (application as Gen8Application).sessionManager
                return PurchasesViewModel(
                    sessionManager.menuRepository,
                    sessionManager.storeRepository,
                ) as T
            }
        }
    }

    /**
     * Loads 20 items per page and asks for more once access comes within 80 items of the end,
     * which is four pages ahead. The factory lambda builds a new source whenever Paging needs one.
     */
    private var pager: Pager<Int, Content> =
        Pager(
            config =
                PagingConfig(
                    pageSize = 20,
                    prefetchDistance = 80,
                    enablePlaceholders = false,
                ),
            pagingSourceFactory = {
                GridAnimationPagingSource(
                    GridAnimationPagingDataType.Purchases,
                    animationDataService,
                    20,
                )
            }
        )

    private var shouldRefresh: Boolean = false

    /**
     * This is Compose state, so composables that read it recompose when a refresh records a new
     * time. It holds 0 until the first refresh.
     */
    private val lastRefreshMillis: MutableState<Long> = mutableStateOf(0L)

    private fun recreatePager() {
        pager =
            Pager(
                config =
                    PagingConfig(
                        pageSize = 20,
                        prefetchDistance = 80,
                        enablePlaceholders = false,
                    ),
                pagingSourceFactory = {
                    GridAnimationPagingSource(
                        GridAnimationPagingDataType.Purchases,
                        animationDataService,
                        20,
                    )
                }
            )
    }

    /**
     * Must stay declared after pager, because it reads pager during construction. A refresh
     * replaces it, so collectors of the old flow must switch to the new one.
     */
    var pagingFlow: Flow<PagingData<Content>> = pager.flow
        private set

    fun getLastRefreshMillis() = lastRefreshMillis.value

    fun setLastRefreshMillis(millis: Long) {
        lastRefreshMillis.value = millis
    }

    fun markRefreshNeeded() { shouldRefresh = true }

    // Rebuilds the paging flow only when a refresh was requested, then clears the request.
    fun refreshIfNeeded() {
        if (shouldRefresh) {
            recreatePager()
            pagingFlow = pager.flow
            setLastRefreshMillis(System.currentTimeMillis())
        }
        // The flag is cleared either way, so a second call with no new mark does nothing.
        shouldRefresh = false
    }

    fun findStore(storeId: String?): Store? {
        // A null id returns null without calling the repository.
        return storeId?.let {
            storeDataService.getStore(it)
        }
    }
}
