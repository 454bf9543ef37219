/*
 * Holds the search screen's state as Compose-observable properties and drives both suggestions and
 * paged results through SearchRepository. Each edit goes through updateQuery, which refreshes
 * suggestions in a background scope kept in searchJob, cancelling the previous one so only the
 * latest request publishes. Submitting clears the suggestions and builds a new Pager whose sources
 * read the current query, and reset empties the query and drops that flow. FACTORY builds the
 * model from the application's session manager.
 */
package search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import app.model.Outcome
import app.repository2.SearchRepository
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class SearchViewModel(private val searchDataService: SearchRepository) : ViewModel() {

    var query by mutableStateOf("")

    var isQueryEmpty by mutableStateOf(true)

    /**
     * Null until a query is submitted and again after reset, so the UI can tell whether there are
     * results to show.
     */
    var pagingFlow: Flow<PagingData<Content>>? by mutableStateOf(null)
        private set

    var suggestions by mutableStateOf(SearchSuggestions())

    /**
     * Scope of the suggestion request in flight; it is cancelled before being replaced and when
     * the model is cleared.
     */
    private var searchJob: CoroutineScope? = null

    /**
     * Launch a new Paging flow from the current query
     */
    fun loadPagingFlow() {
        // Each call yields a fresh flow, and the factory reads query whenever a source is created;
        // with 15-item pages, a prefetchDistance of 60 starts the next load four pages before the
        // loaded end.
        pagingFlow = Pager(
            config = PagingConfig(
                pageSize = 15,
                prefetchDistance = 60,
                enablePlaceholders = false
            ),
            pagingSourceFactory = {
                SearchPagingSource(query, searchDataService, 15)
            }
        ).flow
    }

    /**
     * Ask for new suggestions. Either from search history or from a query
     */
    fun askForSuggestions() {
        // Cancelling first keeps a slower, earlier request from overwriting the suggestions for a
        // newer query.
        searchJob?.cancel("new query")

        // Length picks the source: empty shows up to 10 history entries with a header, three or
        // more characters fetch up to 10 matches, and one or two clear the list, so "ab" clears
        // while "abc" queries.
        if (query.length == 0) {
            // based on history
            searchJob = CoroutineScope(Dispatchers.Default).also {
                it.launch {
                    // A failed lookup yields empty suggestions rather than surfacing an error.
                    val results = when (val outcome = searchDataService.getSearchHistory(10)) {
                        is Outcome.Success -> SearchSuggestions(outcome.value, true)
                        is Outcome.Failure -> SearchSuggestions()
                    }

                    // ignore if cancelled
                    if (isActive) {
                        suggestions = results
                    }
                }
            }
        } else if (query.length > 2) {
            // based on current query
            searchJob = CoroutineScope(Dispatchers.Default).also {
                it.launch {
                    val results = when (val outcome = searchDataService.getSearchSuggestions(query, 10)) {
                        is Outcome.Success -> SearchSuggestions(outcome.value, false)
                        is Outcome.Failure -> SearchSuggestions()
                    }

                    // ignore if cancelled
                    if (isActive) {
                        suggestions = results
                    }
                }
            }
        } else {
            // keep suggestions empty for now
            clearSuggestions()
        }
    }

    /**
     * Reset the suggestions to an empty list
     */
    fun clearSuggestions() {
        suggestions = SearchSuggestions()
    }

    /**
     * Remove a search history query
     */
    fun removeFromHistory(query: String) {
        CoroutineScope(Dispatchers.Default).launch {
            searchDataService.saveSearch(query)
            // Suggestions are fetched again once the repository call returns, using whatever the
            // query is at that moment.
            askForSuggestions()
        }
    }

    /**
     * Update the query from user's input and refresh suggestions
     */
    fun updateQuery(query: String) {
        this.query = query
        // Must be updated with every change to query so the UI can observe emptiness without
        // recomputing it.
        isQueryEmpty = this.query.isEmpty()
        askForSuggestions()
    }

    /**
     * Launch a search based on user's input
     */
    fun submitQuery(query: String) {
        this.query = query
        isQueryEmpty = this.query.isEmpty()
        // Suggestions are cleared before paging starts so the results take their place.
        clearSuggestions()
        loadPagingFlow()
    }

    /**
     * Reset last results
     */
    fun reset() {
        // Going through updateQuery also reloads history suggestions, because the query becomes
        // empty.
        updateQuery("")
        pagingFlow = null
    }

    override fun onCleared() {
        // The scope is separate from viewModelScope, so a pending suggestion request is stopped
        // only by this call.
        searchJob?.cancel("cleared")
        super.onCleared()
    }

    /**
     * showHeader is true only for suggestions taken from search history.
     */
    data class SearchSuggestions(val items: List<String> = emptyList(), val showHeader: Boolean = false)

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(SearchViewModel::class.java)

        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras carry no Application,
                // and the cast below throws if it is not a Gen8Application.
                val app = checkNotNull(extras[APPLICATION_KEY])
                val gen8App = app as Gen8Application
                val searchRepository = gen8App.sessionManager.searchRepository
                return SearchViewModel(searchRepository) as T
            }
        }

    }
}
