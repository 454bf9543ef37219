/*
 * Supplies a screen with paged grid content and a title for a grid type, both read from one menu
 * repository. The factory gets the application from the creation extras and takes the repository
 * from its session manager. pagingData returns a new paging flow on each call. loadAnimationName
 * fetches a small first page in the background and publishes its title through Compose state.
 */
package animation.grid

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.dalrera.android.tv.gen8.model.Content
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.ui.animation.grid.GridAnimationPagingDataType
import com.welvelia.android.gen8.core.ui.animation.grid.GridAnimationPagingSource
import app.extension.loadGridPage
import org.slf4j.LoggerFactory
import app.model.Outcome
import app.model2.SpotContents
import app.repository2.MenuRepository
import app.injector.Gen8Injector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class GridAnimationViewModel(private val gen8AnimationDataService: MenuRepository) : ViewModel() {
    companion object {
        private val LOG = LoggerFactory.getLogger(GridAnimationViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T: ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws if the extras carry no application, and the next line's cast
                // fails if the application is of another class.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val gen8Application = application as Gen8Application
                val injector: Gen8Injector = gen8Application.sessionManager
                return GridAnimationViewModel(injector.menuRepository) as T
            }
        }
    }

    // Animation name can change dynamically if data is loaded asynchronously
    var animationName: String by mutableStateOf("")
        private set

    /**
     * Each call builds a new Pager with its own cache. Pages hold 20 items, and prefetching starts
     * once the list is within 80 items, four pages, of its loaded edge.
     */
    fun pagingData(type: GridAnimationPagingDataType): Flow<PagingData<Content>> {
        return Pager(
            config = PagingConfig(pageSize = 20, prefetchDistance = 80, enablePlaceholders = false),
            pagingSourceFactory = { GridAnimationPagingSource(type, gen8AnimationDataService, 20) }
        ).flow
    }

    fun loadAnimationName(type: GridAnimationPagingDataType) {
        viewModelScope.launch(Dispatchers.Default) {
            // Only the title of page 0 is used here. A failed outcome or a null title keeps the
            // previous name, which starts empty.
            val outcome = gen8AnimationDataService.loadGridPage(type, 0, 10)
            if (outcome is Outcome.Success) {
                outcome.value.title?.let { title ->
                    animationName = title
                }
            }
        }
    }
}
