/*
 * Loads either a store's categories or a category's subcategories and exposes the result as a
 * StateFlow that the UI observes. loadData records the ids, marks the screen as loading, fetches
 * the store when only an id is given, and then hands off to one of two private loaders. retry
 * replays the same loader using the recorded ids. Each loader first publishes the category list,
 * then launches one IO coroutine per category to fetch up to ten items, and each coroutine writes
 * back only its own row. Every write goes through update on the single MutableStateFlow, so
 * concurrent row updates build on the latest state instead of overwriting each other.
 */
package app.store

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.activityhelper.NetworkErrorHelper
import app.deeplink2.CategoryWithContents
import app.deeplink2.ErrorMessage
import app.extension.mapWhere
import app.glide.StringResources
import app.model.Outcome
import app.repository2.StoreRepository
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The repository is a constructor parameter so that the factory below can supply it from the
 * application's session manager.
 */
internal class StoreViewModel(application: Application, private val storeDataService: StoreRepository): AndroidViewModel(application) {

    companion object {
        val factory: ViewModelProvider.Factory
            get() = StoreViewModel.FACTORY

        private val logger: Logger = LoggerFactory.getLogger(StoreViewModel::class.java)

        /**
         * The factory reads the Application from CreationExtras, and checkNotNull throws
         * IllegalStateException when none was supplied. The cast to Gen8Application throws
         * ClassCastException for any other application type, and the result is cast to T without a
         * check.
         */
        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val serviceProvider = application as Gen8Application
                return StoreViewModel(
                    application,
                    serviceProvider.sessionManager.storeRepository,
                ) as T
            }
        }
    }

    /**
     * These two fields hold the last request so retry can reload without arguments, and in both
     * loadData and retry a non-empty categoryId takes precedence over storeId.
     */
    private var storeId: String? = null
    private var categoryId: String? = null

    // MutableStateFlow used internally to update the state
    private val uiState = MutableStateFlow(
        StoreViewModelState(
            loading = true
        )
    )


    // Exposed StateFlow for the UI
    val state: StateFlow<StoreState> = uiState.map { it.toState() }
        .stateIn(
            viewModelScope, started = SharingStarted.Eagerly,
            initialValue = uiState.value.toState()
        )



    /**
     * The whole-screen loading flag is cleared as soon as the category list arrives, before any
     * row contents do, so the rows appear first and fill in later.
     */
    private suspend fun loadStoreCategories(storeId: String) {
        val loadCategoriesOutcome = storeDataService.getStoreCategories(storeId)
        if (loadCategoriesOutcome is Outcome.Success) {
            // Each row starts with an empty contents list and with showMoreEnabled set to false
            // until its own fetch completes.
            val categories = loadCategoriesOutcome.value.map { category ->
                CategoryWithContents(category,  true, mutableListOf(), showMoreEnabled = false)
            }
            uiState.update { currentState ->
                currentState.copy(loading = false, categories = categories)
            }
            // The coroutines are launched rather than awaited, so this function returns before any
            // contents load and the rows fill in as responses arrive in any order. They are
            // cancelled when viewModelScope is cleared.
            categories.forEach { category ->
                viewModelScope.launch(Dispatchers.IO) {
                    val categoryContentsOutcome =
                        storeDataService.getCategoryContents(category.category.id, 10)
                    // Ten items are requested; exactly 10 back means another page may exist. For
                    // example, 7 items sets showMoreEnabled to false.
                    val resultCategory = if (categoryContentsOutcome is Outcome.Success) {
                        category.copy(
                            isLoading = false,
                            contents = categoryContentsOutcome.value,
                            showMoreEnabled = categoryContentsOutcome.value.size == 10
                        )
                    } else {
                        // When a row's fetch fails, the row only stops loading and keeps its empty
                        // contents, so one failing category sets no error message and the other
                        // rows are unaffected.
                        category.copy(isLoading  = false)

                    }
                    // Update category contents
                    uiState.update { currentState ->
                        currentState.copy(categories = currentState.categories.mapWhere(
                            predicate = { category -> category.category.id == resultCategory.category.id },
                            transform = { resultCategory }
                        ))
                    }
                }
            }
        } else if (loadCategoriesOutcome is Outcome.Failure) {
            // Within this method, only a failed category-list fetch sets errorMessage, and it uses
            // the resource chosen by NetworkErrorHelper with a generic fallback.
            uiState.update { currentState ->
                currentState.copy(loading = false, errorMessage =  ErrorMessage(NetworkErrorHelper.getErrorStringRes(getApplication(), StringResources.genericErrorMessage), true))
            }
        }
    }


    /**
     * This loader follows the same steps as loadStoreCategories, except that it fetches the child
     * categories of categoryId instead of a store's categories.
     */
    private suspend fun loadSubcategories(categoryId: String) {
        val loadCategoriesOutcome  = storeDataService.getCategories(categoryId)
        if (loadCategoriesOutcome is Outcome.Success) {
            val categories  = loadCategoriesOutcome.value.map { category -> CategoryWithContents(category,  true, mutableListOf(),  showMoreEnabled = false) }
            // Update categories
            uiState.update { currentState ->
                currentState.copy(loading = false, categories = categories)
            }
            categories.forEach { category ->
                viewModelScope.launch(Dispatchers.IO) {
                    val categoryContentsOutcome  =  storeDataService.getCategoryContents(category.category.id,  10)
                    // Same page size rule as the store path: showMoreEnabled is true only when
                    // exactly 10 items come back.
                    val resultCategory = if (categoryContentsOutcome is Outcome.Success) {
                        category.copy(isLoading = false, contents = categoryContentsOutcome.value,  showMoreEnabled =  categoryContentsOutcome.value.size == 10)

                    } else {
                        category.copy(isLoading  = false)
                    }
                    // Update category contents
                    uiState.update { currentState ->
                        currentState.copy(categories = currentState.categories.mapWhere(
                            predicate = { category -> category.category.id == resultCategory.category.id },
                            transform = { resultCategory }
                        ))
                    }
                }
            }
        } else if (loadCategoriesOutcome is Outcome.Failure) {
            uiState.update { currentState ->
                currentState.copy(loading = false,  errorMessage = ErrorMessage(NetworkErrorHelper.getErrorStringRes(getApplication(), StringResources.genericErrorMessage), true))
            }
        }
    }

    /**
     * A passed Store object takes precedence over storeId; for example, a store with id "a" and a
     * storeId of "b" records "a".
     */
    fun loadData(store: Store?, storeId: String?, categoryId: String?) {
        this.storeId = store?.id  ?: storeId
        this.categoryId = categoryId
        // Loading is set synchronously, before the launch, so the UI shows the loading state right
        // away.
        uiState.update { currentState ->
            currentState.copy(loading = true)
        }
        viewModelScope.launch(Dispatchers.IO) {
            var localStore: Store? = store

            // Load store if necessary
            if (store == null && !storeId.isNullOrEmpty()) {
                // The store is fetched only when no Store object was passed and a non-empty id was
                // given.
                localStore = storeDataService.fetchStore(storeId)
                // The stored id is replaced by the fetched store's id, so retry uses that id, or
                // the given id when the fetch returns null.
                this@StoreViewModel.storeId = localStore?.id ?: storeId
            }
            // The store is written even when it is null, which replaces any store held in the
            // previous state.
            uiState.update { currentState ->
                currentState.copy(store = localStore)
            }

            // Load categories or subcategories if necessary
            if (!categoryId.isNullOrEmpty()) {
                // A non-empty categoryId skips the store's categories entirely; the store fetched
                // above is still published for display.
                loadSubcategories(categoryId)
            } else {
                // Falls back to the given store id; an error is shown only when no id is known at all
                (localStore?.id ?: storeId)?.let { loadStoreCategories(it) } ?: uiState.update { currentState ->
                    currentState.copy(loading = false, errorMessage = ErrorMessage(StringResources.genericErrorMessage))
                }
            }
        }
    }

    fun retry() {
        // Retry clears the previous error and shows loading before it relaunches the loader chosen
        // by the recorded ids.
        uiState.update { state ->
            state.copy(loading = true, errorMessage = null)
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (!categoryId.isNullOrEmpty()) {
                // The !! is needed because var properties cannot be smart-cast; the value was
                // checked to be non-empty on the line above.
                loadSubcategories(categoryId!!)
            } else if (!storeId.isNullOrEmpty()) {
                loadStoreCategories(storeId!!)
            }
        }
    }




}
