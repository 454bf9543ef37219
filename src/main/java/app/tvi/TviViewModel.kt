/*
 * Exposes account-based option operations to the UI as LiveData, and provides a factory that takes
 * three repositories from the application's session manager. Each LiveData method first reads the
 * account info from the authorized access. When that info is null, the method emits a Failure
 * wrapping an AppError whose message names the method; otherwise it emits the service's Outcome as
 * is. Subscribing runs on the IO dispatcher and, after a successful validation, may refresh
 * channels before emitting.
 */
package app.tvi

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewmodel.CreationExtras
import app.model.ApiResult
import app.model.Outcome
import app.parc.callback.TviOptionService
import app.parc.error.TviError
import app.parc.error.TviOptionDetails
import app.parc.error.TviOtpCheck
import app.repository2.StoreRepository
import app.repository3.ChannelRepository
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.TviServiceAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import org.slf4j.LoggerFactory

class TviViewModel(private val liveChannelsDataService: ChannelRepository, private val storeDataService: StoreRepository, private val tviDataService: TviOptionService) : ViewModel() {

    companion object {
        private val LOG = LoggerFactory.getLogger(TviViewModel::class.java)
        /**
         * Requires the CreationExtras to carry the Application, and that Application must be a
         * Gen8Application: a missing key fails checkNotNull and any other Application type fails
         * the cast.
         */
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val sessionManager = (application as Gen8Application).sessionManager
                // The unchecked cast to T assumes the requested modelClass is TviViewModel, since
                // modelClass is never inspected.
                return TviViewModel(
                    sessionManager.channelRepository,
                    sessionManager.storeRepository,
                    sessionManager.tviOptionService) as T
            }
        }
    }

    suspend fun checkIfCustomerOfferHasChanged(): Boolean {
        delay(5_000)
        return true
    }

    fun checkOtp(tviServiceAccessAuthorized: TviServiceAccess.Authorized): LiveData<Outcome<TviOtpCheck, ApiResult<TviError>?>> {
        // The liveData builder runs this block once the returned LiveData gains an active
        // observer, so each call gets its own lazily started lookup.
        return liveData {
            val tviLineDto = tviServiceAccessAuthorized.getAccountInfo()
            if (tviLineDto == null) {
                emit(Outcome.Failure(ApiResult.AppError(TviError.MessageError("checkOtp() tviLineDto is null"))))
            }
            else {
                // getProduct's Outcome is emitted unchanged; here the failure payload type allows
                // null.
                emit(tviDataService.getProduct(tviLineDto))
            }
        }
    }

    fun getOptionDetails(tviServiceAccessAuthorized: TviServiceAccess.Authorized, optionId: String): LiveData<Outcome<TviOptionDetails, ApiResult<TviError>>> {
        return liveData {
            val tviLineDto = tviServiceAccessAuthorized.getAccountInfo()
            if (tviLineDto == null) {
                emit(Outcome.Failure(ApiResult.AppError(TviError.MessageError("getOptionDetails() tviLineDto is null"))))
            }
            else {
                // optionId is passed through untouched, alongside the account info, to fetch that
                // option's details.
                emit(tviDataService.getMetaOption(tviLineDto, optionId))
            }
        }
    }

    suspend fun getStoreBySiCode(siCode: String) : Store {

       // Only the first store returned for this code is used.
       return storeDataService.getStoresBySiCode(siCode).first()
    }

    fun subscribeOption(tviServiceAccessAuthorized: TviServiceAccess.Authorized, metaOptionId: String, optionCode: String, otpCode: String?
    ): LiveData<Outcome<Unit, ApiResult<TviError>?>> {
        return liveData(Dispatchers.IO) {

            val tviLineDto = tviServiceAccessAuthorized.getAccountInfo()
            if (tviLineDto == null) {
                emit(Outcome.Failure(ApiResult.AppError(TviError.MessageError("subscribeOption() tviLineDto is null"))))
            }
            else {
                val result = tviDataService.validateOption(tviLineDto, metaOptionId, optionCode, otpCode)

                // The channel update runs only on Success and before the emit, so a failed
                // validation reaches observers immediately with no refresh.
                if (result is Outcome.Success) {
                    if (checkIfCustomerOfferHasChanged()) {
                        liveChannelsDataService.updateChannels(true)
                    }
                }

                emit(result)
            }
        }
    }
}
