/*
 * Holds the privacy screens' state as Compose state, filled by one suspending fetch, and builds
 * the view model through FACTORY from the creation extras. The caller launches fetchPrivacySession
 * from a coroutine. The repository lookup runs on the IO dispatcher, and the result is written
 * back on the caller's own context.
 */
package privacy2

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.account.auth.AccountRepository
import app.activityhelper.convertActiveAccountToPrivacySession
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the privacy session of the active account for the privacy screens; [state] stays Idle
 * until the fetch ends, then holds the session (null when the account has none).
 */
class PrivacyViewModel(
    application: Application,
    private val accountRepository: AccountRepository,
) : AndroidViewModel(application) {

    /**
     * Compose snapshot state, so any composable that reads it recomposes when the fetch sets
     * Ready; only this class can write it.
     */
    var state: PrivacyUiState by mutableStateOf(PrivacyUiState.Idle)
        private set

    suspend fun fetchPrivacySession(context: Context) {
        val session = withContext(Dispatchers.IO) {
            accountRepository.convertActiveAccountToPrivacySession(context)
        }
        // Ready is set even when the session is null, so a finished fetch with no session stays
        // distinct from Idle.
        state = PrivacyUiState.Ready(session)
    }

    companion object {
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the provider was given no
                // Application extra; the cast on the next line needs that application to be a
                // Gen8Application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return PrivacyViewModel(application, (application as Gen8Application).sessionManager.authenticationDataService) as T
            }
        }
    }
}
