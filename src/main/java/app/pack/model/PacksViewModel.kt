/*
 * Holds the content packs screen state and loads it in the background. loadPacks first marks the
 * private state as loading. It then pages through the content's seasons, pairs each one with its
 * store, and writes the list and error flag in one final update. uiState mirrors every change
 * through toUiState, so the UI sees only loading, error or packs.
 */
package app.pack.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.model.Outcome
import app.repository2.ContentRepository
import app.repository2.StoreRepository
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A ViewModel to populate UI State required for content packs screen
 *
 * @param contentDataService Content service
 * @param storeDataService Store service
 */
class PacksViewModel(private val contentDataService: ContentRepository, private val storeDataService: StoreRepository) :
    ViewModel() {

    /**
     * Internal mutable state
     */
    private val mutableState = MutableStateFlow(PacksViewModelState(isLoading = true))
    /**
     * Started eagerly from the initial state, so the UI sees PacksLoading before loadPacks runs.
     */
    val uiState: StateFlow<PacksUiState> =
        mutableState.map { state -> state.toUiState() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, mutableState.value.toUiState())

    /**
     * Load pack information
     *
     * @param contentDetails Current selected content
     */
    fun loadPacks(contentDetails: ContentDetails?) {

        // Every request, including each store lookup, runs one after another on the IO dispatcher.
        // A null contentDetails skips fetching and ends in PacksError.
        viewModelScope.launch(Dispatchers.IO) {

            // Initiate loading
            mutableState.update { state ->
                state.copy(
                    contentDetails = contentDetails,
                    isLoading = contentDetails != null
                )
            }

            // Look out for error
            val packs = mutableListOf<Pack>()
            // Set by a failed request or an empty first result, and it stops paging. The screen
            // shows an error only if no pack was gathered, so partial results are kept.
            var error = false

            // Content without pack ids is never fetched and ends as an empty Packs state.
            contentDetails?.takeIf { it.packIds.isNotEmpty() }?.id?.let { contentId ->

                // Fetch result
                var limit = 20
                // Grows by one after each request, whatever limit is passed.
                var offset = 0
                var count = 0
                var total = 0

                // For a total of 45 with pages of 20, 20 and 5, count goes 20, 40, 45, so the loop
                // ends after the third request.
                do {
                    when (val result = contentDataService.getContentSeasons(contentId, offset, limit)) {
                        is Outcome.Success -> {

                            // Keep total results count
                            total = result.value.count
                            count += result.value.results.size

                            // For example, a first response with total 0 and no results flags an
                            // error, which ends in PacksError.
                            if (total < limit && count == 0) {
                                // Nothing loaded while everything fits in one page ==> problem
                                error = true
                            }

                            // Load store information
                            result.value.results.map { content ->
                                Pack(
                                    contentDetails =
                                    content,
                                    content.storeId?.let { storeDataService.getStore(it) }
                                )
                            }.let { additionalPacks ->
                                packs.addAll(additionalPacks)
                            }
                        }
                        is Outcome.Failure -> error = true
                    }

                    // Next page
                    offset += 1
                } while (!error && (count < total))
            }

            // All pages checked, update state as loaded
            mutableState.update { state ->
                state.copy(
                    isLoading = false,
                    hasError = error && packs.isEmpty(),
                    packs = packs
                )
            }
        }
    }

    /**
     * Simple class which instantiate view model
     */
    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(PacksViewModel::class.java)

        /**
         * Returns a PacksViewModel whatever modelClass is asked for, hence the unchecked cast to
         * T.
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {

            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]
                // Throws IllegalStateException when the extras carry no Application.
                checkNotNull(application)

                return (application as Gen8Application).sessionManager.let {
                    // Both repositories come from the session manager, which requires the
                    // Application to be a Gen8Application.
                    PacksViewModel(it.contentRepository, it.storeRepository)
                } as T
            }
        }
    }
}
