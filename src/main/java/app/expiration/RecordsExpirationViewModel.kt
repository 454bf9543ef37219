/*
 * Caches the records repository, which is fetched on the IO dispatcher at creation into a volatile
 * field. On approval it removes all records, using that cache or a fresh fetch.
 */
package app.expiration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import org.slf4j.LoggerFactory
import com.welvelia.android.gen8.core.Gen8Application
import upvr.UpvrRecordFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import r7.RecordRepository

class RecordsExpirationViewModel(
    private val upvrRecordFactory: UpvrRecordFactory
) : ViewModel() {
    companion object {
        private val logger = LoggerFactory.getLogger(RecordsExpirationViewModel::class.java)

        /**
         * Takes the Application from the creation extras, throwing if it is absent, and builds the
         * view model from its session manager's factory.
         */
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return RecordsExpirationViewModel((application as Gen8Application).sessionManager.upvrRecordFactory) as T
            }
        }
    }

    @Volatile
    private var record: RecordRepository? = null

    init {
        viewModelScope.launch(Dispatchers.IO) {
            record = upvrRecordFactory.getRecordRepository()
        }
    }

    fun approveRecordsExpiration() {
        // Not tied to viewModelScope and not cancellable, so the removal finishes even after the
        // view model is cleared.
        CoroutineScope(NonCancellable).launch(Dispatchers.IO) {
            // If called before the repository exists, it is obtained here.
            (record ?: upvrRecordFactory.getRecordRepository())?.removeAllRecords()
        }
    }
}
