/*
 * Holds the Compose state for a paged list of menu contents and their offer options, plus a
 * last-update timestamp. The paging flow sits in a mutableStateOf, so replacing it makes readers
 * of getPagingFlow see a fresh Pager. Callers flag the data with markStale, then call
 * refreshIfStale, which builds a new Pager and stamps the time. The factory takes its three
 * repositories from the application's injector.
 */
package lorvetra

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.flow.Flow
import app.content.options.Gen8ContentOptions
import org.slf4j.LoggerFactory
import app.repository2.MenuRepository
import app.repository2.StoreRepository
import app.repository2.SubscriptionRepository

class LorvetraViewModel(
    private val animationDataService: MenuRepository,
    private val transactionDataService: SubscriptionRepository,
    private val storeDataService: StoreRepository,
) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(LorvetraViewModel::class.java)

        private val FACTORY = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the extras carry no application, and the cast
                // throws when the application is not a Gen8Application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val injector = (application as Gen8Application).injector
                return LorvetraViewModel(
                    injector.animationDataService,
                    injector.transactionDataService,
                    injector.storeDataService
                ) as T
            }
        }

        fun getFactory(): ViewModelProvider.Factory {
            return FACTORY
        }
    }

    private var refreshPending = false

    private val lastUpdate = mutableStateOf(0L)

    /**
     * The page size of 10 matches the source's pageSize, which its short-page end test relies on.
     * Paging loads ahead once the reader is within 40 items of the end.
     */
    private val pagingFlow = mutableStateOf<Flow<PagingData<Pair<Content, Gen8ContentOptions?>>>>(Pager(
        config = PagingConfig(
            pageSize = 10,
            prefetchDistance = 40,
            enablePlaceholders = false,
        ),
        pagingSourceFactory = {
            LorvetraPagingSource(
                gen8AnimationDataService = animationDataService,
                gen8TransactionDataService = transactionDataService,
                pageSize = 10,
            )
        }
    ).flow)

    fun getLastUpdate(): Long = lastUpdate.value

    fun setLastUpdate(ts: Long) {
        lastUpdate.value = ts
    }

    fun getPagingFlow() = this.pagingFlow.value

    // ---------------------
    // Data
    // ---------------------

    fun markStale() {
        refreshPending = true
    }

    fun refreshIfStale() {
        // Only a pending flag triggers a rebuild, so two calls after one markStale rebuild once.
        if (refreshPending) {
            createPagingFlow()
            setLastUpdate(System.currentTimeMillis())
        }
        // The flag is cleared on both branches, so each markStale is used up by the next call.
        refreshPending = false
    }

    private fun createPagingFlow() {
        // A new Pager gives a new flow whose collectors start again from page 0, since its first
        // key is null.
        pagingFlow.value = Pager(
            config = PagingConfig(
                pageSize = 10,
                prefetchDistance = 40,
                enablePlaceholders = false,
            ),
            pagingSourceFactory = {
                LorvetraPagingSource(
                    gen8AnimationDataService = animationDataService,
                    gen8TransactionDataService = transactionDataService,
                    pageSize = 10,
                )
            }
        ).flow
    }

    /**
     * A null id returns null without asking the store repository.
     */
    fun findStore(storeId: String?): Store? = if (storeId != null) storeDataService.getStore(storeId) else null
}
