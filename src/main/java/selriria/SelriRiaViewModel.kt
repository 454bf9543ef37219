/*
 * Loads the subscribed options for the current account and exposes the result as a read-only
 * SelriRiaState flow. loadSelriRia checks service access first, then reads the account info, then
 * asks the option service. It writes each outcome into a private SelriRiaUiState with copy and
 * update. The public state maps every change of that private flow through toSelriRiaState, so
 * observers only ever see the sealed state. The factory takes both services from the application's
 * session manager.
 */
package selriria

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.ServiceAccessDataService
import app.deeplink2.ErrorMessage
import app.glide.StringResources
import app.model.Outcome
import app.parc.callback.TviOptionService
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.TviServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import org.slf4j.LoggerFactory

internal class SelriRiaViewModel(
    private val tviDataService: TviOptionService,
    private val serviceAccessDataService: ServiceAccessDataService
) : ViewModel() {
    /**
     * Starts in the loading state, so the first SelriRiaState is built from isLoading = true
     * before any load runs.
     */
    private val mutableState = MutableStateFlow(SelriRiaUiState(isLoading = true))

    val state = mutableState
        .map { it.toSelriRiaState() }
        .stateIn(
            scope = viewModelScope,
            initialValue = mutableState.value.toSelriRiaState(),
            started = SharingStarted.Eagerly
        )

    companion object {

        private val LOG = LoggerFactory.getLogger(SelriRiaViewModel::class.java)

        private val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val injector = application as Gen8Application
                return SelriRiaViewModel(
                    tviDataService = injector.sessionManager.tviOptionService,
                    serviceAccessDataService = injector.sessionManager.serviceAccessDataService,
                ) as T
            }
        }

        val factory: ViewModelProvider.Factory get() = FACTORY
    }

    fun loadSelriRia(context: Context) {
        // Set synchronously before the coroutine starts. copy keeps every other field from the
        // previous state, including any earlier error or options.
        mutableState.update { it.copy(isLoading = true) }
        viewModelScope.launch(Dispatchers.IO) {
            val tviServiceAccess = serviceAccessDataService.getTviServiceAccess(context)
            // Past this check tviServiceAccess is smart-cast to Authorized. When access is not
            // authorized, the error has no retry button, unlike the later failures.
            if (tviServiceAccess !is TviServiceAccess.Authorized) {
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = ErrorMessage(
                            messageId = StringResources.selriRiaError
                        )
                    )
                }
                return@launch
            }
            // Stored before the account info is read, so the failure states below still carry the
            // authorized access.
            mutableState.update { it.copy(tviServiceAccess = tviServiceAccess) }
            val accountInfo = tviServiceAccess.getAccountInfo()
            if (accountInfo == null) {
                mutableState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = ErrorMessage(
                            messageId = StringResources.selriRiaError,
                            showRetryButton = true
                        )
                    )
                }
                return@launch
            }
            when (val options = tviDataService.getOptions(accountInfo)) {
                is Outcome.Success -> {
                    // An empty success list is shown as the noSelriRia message rather than as an
                    // empty option list.
                    if (options.value.isNotEmpty()) {
                        mutableState.update {
                            it.copy(
                                isLoading = false,
                                selriRia = options.value
                            )
                        }
                    } else {
                        mutableState.update {
                            it.copy(
                                isLoading = false,
                                errorMessage = ErrorMessage(
                                    messageId = StringResources.noSelriRia
                                )
                            )
                        }
                    }
                }
                is Outcome.Failure -> {
                    // A failed fetch and missing account info both end in the same retryable
                    // error.
                    mutableState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = ErrorMessage(
                                messageId = StringResources.selriRiaError,
                                showRetryButton = true
                            )
                        )
                    }
                }
            }
        }
    }
}
