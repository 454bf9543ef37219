/*
 * Exposes SMS OTP autofill settings read from FeatureConfig and relays received SMS results to one
 * observer stream through LiveData. Each getter reads the config on every access, so changes are
 * seen without caching. Callers should call resetSmsResult first and observe the LiveData it
 * returns, because later posts go only to that newest instance.
 */
package app.tvi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import app.features.FeatureConfig
import com.welvelia.android.gen8.core.Gen8Application
import org.slf4j.LoggerFactory

class SmsViewModel(private val gen8RuntimeConfig: FeatureConfig) : ViewModel() {

    val smsSenderId: String
        get() = gen8RuntimeConfig.getTviAutoFillOtpSmsSender()

    val otpPrefix: String
        get() = gen8RuntimeConfig.getTviAutoFillOtpSmsStart()

    val otpSuffix: String
        get() = gen8RuntimeConfig.getTviAutoFillOtpSmsEnd()

    val isSmsEnabled: Boolean
        get() = gen8RuntimeConfig.isTviAutoFillOtpSms

    /**
     * Replaced on every reset, so observers of an older instance stop receiving results.
     */
    private var smsResult = MutableLiveData<SmsResult>()

    fun resetSmsResult(): LiveData<SmsResult> {
        smsResult = MutableLiveData()
        return smsResult
    }

    fun postSmsResult(smsResult: SmsResult) {
        // postValue can be called from any thread, but several posts before the main thread runs
        // deliver only the last one.
        this.smsResult.postValue(smsResult)
    }

    data class SmsResult(
        val type: Type,
        val value: String
    ) {
        enum class Type {
            OTP_RECEIVED,
            SMS_RECEIVED
        }
    }

    companion object {

        private val logger = LoggerFactory.getLogger(SmsViewModel::class.java)

        @Suppress("UNCHECKED_CAST")
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException if the extras carry no application, and
                // ClassCastException if it is not a Gen8Application.
                val application = checkNotNull(extras[APPLICATION_KEY]) as Gen8Application
                return SmsViewModel(application.sessionManager.featureConfig) as T
            }
        }
    }
}
