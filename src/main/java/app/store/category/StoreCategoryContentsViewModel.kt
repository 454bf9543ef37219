package app.store.category

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import app.extension.getItemRailType
import app.model2.RailLayout
import app.repository2.StoreRepository
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * ViewModel for store's categories.
 * @param storeDataService store data provider
 */
class StoreCategoryContentsViewModel(private val storeDataService: StoreRepository) : ViewModel() {

    companion object {
        /**
         * shared [Logger] for this [ViewModel]
         */
        private val Logger: Logger = LoggerFactory.getLogger(StoreCategoryContentsViewModel::class.java)

        /**
         * Builds this ViewModel from the Application in CreationExtras. A missing APPLICATION_KEY
         * throws IllegalStateException, and an Application that is not a Gen8Application fails the
         * cast.
         */
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras
            ): T {
                val myApplication =
                    extras[APPLICATION_KEY] ?: throw IllegalStateException("Required value was null.")
                val sessionManager = (myApplication as Gen8Application).sessionManager
                // modelClass is ignored, so this always returns StoreCategoryContentsViewModel
                // through an unchecked cast to T.
                return StoreCategoryContentsViewModel(sessionManager.storeRepository) as T
            }
        }

    }

    /**
     * Internal mutable variable for [rail]
     */
    private val _rail = mutableStateOf(RailLayout.RAIL_2_3)

    /**
     * [RailLayout] rail
     */
    var rail: RailLayout
        get() = _rail.value
        private set(value) {
            _rail.value = value
        }

    /**
     * Internal mutable variable for [storeName]
     */
    private val _storeName = mutableStateOf("")

    /**
     * Current [Store] name
     */
    var storeName: String
        get() = _storeName.value
        private set(value) {
            _storeName.value = value
        }


    /**
     * Returns a [Flow] stream of Content pages from the given category.
     * @param [categoryId] the category id
     * @return a flow stream of Contents
     */
    fun pagedContents(categoryId: String) : Flow<PagingData<Content>>{
        // Each call creates a new Pager, so callers should hold one flow per category. Page size
        // 20 matches the load size given to the paging source. A prefetch distance of 80 keeps
        // about four pages loaded ahead.
        return Pager(
            config = PagingConfig(pageSize = 20, prefetchDistance = 80, enablePlaceholders = false),
            pagingSourceFactory = {
                StoreCategoryContentsPagingSource(
                    categoryId,
                    20,
                    storeDataService
                )
            }
        ).flow
    }

    /**
     * Inits parameters the store.
     * @param [storeId] the store category Id
     */
    fun setStore(storeId: String) {
        // Runs on Main because rail and storeName write Compose state. Until this finishes they
        // keep RAIL_2_3 and "".
        viewModelScope.launch(Dispatchers.Main) {
            val store = storeDataService.fetchStore(storeId)

            rail = store.getItemRailType()
            // A null store leaves an empty name.
            storeName = store?.name ?: ""

        }


    }

}
