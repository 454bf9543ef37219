/*
 * Loads the meta options a user can pick, either for a channel's EPG ids or for an SI code, and
 * exposes them as OptionState. Both lookup methods follow the same path. They mark loading, fetch
 * service access on a background dispatcher, and stop with an unavailable message unless access is
 * Authorized with account info. They then query the option service and map success or typed
 * failures into the private UiState. The public options flow is derived from that state, and the
 * companion factory builds the view model from the application's session manager.
 */
package ui.tvi.dialog

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.account2.ServiceAccessDataService
import app.deeplink2.ErrorMessage
import app.glide.StringResources
import app.model.ApiResult
import app.model.Outcome
import app.parc.callback.TviOptionService
import app.parc.error.TviError
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.TviServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

private val log = LoggerFactory.getLogger(SelectMetaOptionDialogViewModel::class.java)

class SelectMetaOptionDialogViewModel(
    private val tviDataService: TviOptionService,
    private val serviceAccessDataService: ServiceAccessDataService,
) : ViewModel() {
    // Single mutable source of truth, which starts in loading so the first OptionState reflects a
    // fetch in progress. Background coroutines change it through update, which applies each change
    // atomically.
    private val uiState = MutableStateFlow(UiState(loading = true))
    // Started eagerly in viewModelScope and seeded with the current state's mapping, so value is
    // meaningful before any collector subscribes and follows every uiState change until the view
    // model is cleared.
    val options: StateFlow<OptionState> =
        uiState
            .map { it.toOptionState() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, uiState.value.toOptionState())

    // Sets loading on the caller's thread, then does the service calls on Dispatchers.Default; the
    // outcome lands in uiState, never as a return value.
    fun findOptionsByChannelEpgId(context: Context, channelEpgIds: List<String>) {
        uiState.update {
            it.copy(loading = true)
        }
        viewModelScope.launch(Dispatchers.Default) {
            // Get user access
            val accessResult = serviceAccessDataService.getTviServiceAccess(context)
            // Authorized access is stored so the derived state can carry it; any other access
            // result ends the lookup with an unavailable message, without passing showRetryButton.
            when (accessResult) {
                is TviServiceAccess.Authorized -> {
                    uiState.update {
                        it.copy(authorized = accessResult)
                    }
                }
                else -> {
                    uiState.update {
                        it.copy(loading = false, errorMessage = ErrorMessage(StringResources.tviOptionsUnavailable))
                    }
                    return@launch
                }
            }
            // get all available options for this broadcast
            val identity = accessResult.getAccountInfo()
            // Reaching here means accessResult is smart-cast to Authorized, since the else branch
            // returned; a null account leaves nothing to query, so the same unavailable message is
            // shown.
            if (identity == null) {
                uiState.update {
                    it.copy(loading = false, errorMessage = ErrorMessage(StringResources.tviOptionsUnavailable))
                }
                return@launch
            }
            val result = tviDataService.getMetaOptions(
                tviLine = identity,
                epgIds = channelEpgIds,
            )
            // Success replaces the options and clears any earlier error and no-eligible flag.
            when (result) {
                is Outcome.Success -> {
                    uiState.update {
                        it.copy(loading = false, options = result.value, errorMessage = null, noEligibleOption = false)
                    }
                }

                is Outcome.Failure -> {
                    // Failures are classified only when the API error is a WsError, whose wsError
                    // is read after the && check smart-casts it. A channel with no eligible option
                    // sets only the flag and leaves errorMessage untouched. An ARO eligibility
                    // error and every other failure both show a retryable message, each with its
                    // own string.
                    when {
                        result.error is ApiResult.WsError && (result.error).wsError is TviError.NoEligibleOptionForChannelError ->
                            uiState.update { it.copy(loading = false, noEligibleOption = true) }
                        result.error is ApiResult.WsError && (result.error).wsError is TviError.NotEligibleAroError ->
                            uiState.update {
                                it.copy(
                                    loading = false,
                                    errorMessage = ErrorMessage(StringResources.tviNoEligibleOption, showRetryButton = true),
                                )
                            }
                        else ->
                            uiState.update {
                                it.copy(
                                    loading = false,
                                    errorMessage = ErrorMessage(StringResources.tviNotEligibleError, showRetryButton = true),
                                )
                            }
                    }
                }
            }
        }
    }

    // Same flow as the EPG lookup, but it queries a single SI code and takes the options from the
    // response's metaOptions list.
    fun findOptionsBySiCode(context: Context, siCode: String) {
        uiState.update {
            it.copy(loading = true)
        }

        viewModelScope.launch(Dispatchers.Default) {
            // Get user access
            val accessResult = serviceAccessDataService.getTviServiceAccess(context)
            when (accessResult) {
                is TviServiceAccess.Authorized -> {
                    uiState.update {
                        it.copy(authorized = accessResult)
                    }
                }
                else -> {
                    uiState.update {
                        it.copy(loading = false, errorMessage = ErrorMessage(StringResources.tviOptionsUnavailable))
                    }
                    return@launch
                }
            }
            // get all available options for this SI code
            val identity = accessResult.getAccountInfo()
            if (identity == null) {
                uiState.update {
                    it.copy(loading = false, errorMessage = ErrorMessage(StringResources.tviOptionsUnavailable))
                }
                return@launch
            }
            val result = tviDataService.getOptionBySiCode(
                tviLine = identity,
                siCode = siCode,
            )
            when (result) {
                is Outcome.Success -> {
                    uiState.update {
                        it.copy(loading = false, options = result.value.metaOptions, errorMessage = null, noEligibleOption = false)
                    }
                }

                is Outcome.Failure -> {
                    when {
                        result.error is ApiResult.WsError && (result.error).wsError is TviError.NoEligibleOptionForChannelError ->
                            uiState.update { it.copy(loading = false, noEligibleOption = true) }
                        result.error is ApiResult.WsError && (result.error).wsError is TviError.NotEligibleAroError ->
                            uiState.update {
                                it.copy(
                                    loading = false,
                                    errorMessage = ErrorMessage(StringResources.tviNoEligibleOption, showRetryButton = true),
                                )
                            }
                        else ->
                            uiState.update {
                                it.copy(
                                    loading = false,
                                    errorMessage = ErrorMessage(StringResources.tviNotEligibleError, showRetryButton = true),
                                )
                            }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Requires the Application in CreationExtras, where checkNotNull throws if it is absent,
         * and requires it to be a Gen8Application whose session manager supplies both services.
         * The unchecked cast returns this view model whatever modelClass was requested.
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val sessionManagerTvi = (application as Gen8Application).sessionManager
                return SelectMetaOptionDialogViewModel(sessionManagerTvi.tviOptionService, sessionManagerTvi.serviceAccessDataService) as T
            }
        }
    }
}
