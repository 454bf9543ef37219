/*
 * Backs a record settings screen: it loads a record repository in the background and publishes its
 * default margins, record settings and quota as Compose state. Initialisation fetches the
 * repository on the IO dispatcher, then starts two child coroutines, one reading margins and
 * settings once and one turning each record event into a quota state. Both write their state only
 * on the Main dispatcher. The margin setters forward to the same repository and silently do
 * nothing until it has loaded, while the boolean toggle goes straight to the settings provider.
 * FACTORY builds the model from the application's session manager.
 */
package app.state

import android.app.Application
import androidx.annotation.UiThread
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.extension.formatAvailableQuota
import app.glide.Ids
import app.glide.StringResources
import app.model.Outcome
import r7.RecordRepository
import app.settings.Gen8SettingsProvider
import upvr.UpvrRecordFactory
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

class RecordSettingsViewModel(
    application: Application,
    private val upvrRecordFactory: UpvrRecordFactory,
    private val settingsProvider: Gen8SettingsProvider
) : AndroidViewModel(application) {

    /**
     * Stays Loading until the first child coroutine in init reports margins and settings; if no
     * repository was obtained, it never leaves Loading.
     */
    private val settingsState: MutableState<MarginState> = mutableStateOf(MarginState.Loading)
    /**
     * Empty until the event collector maps a first outcome, or Error at once if no repository was
     * obtained.
     */
    private val quotaState: MutableState<UploadState> = mutableStateOf(UploadState.Empty)

    /**
     * Null until the factory call in init returns, so calls made before then see no repository.
     */
    private var currentRecord: RecordRepository? = null

    init {
        viewModelScope.launch(Dispatchers.IO) {
            currentRecord = upvrRecordFactory.getRecordRepository()
            // Launched only after currentRecord is assigned, so both child coroutines read the
            // loaded repository rather than the initial null.
            viewModelScope.launch(Dispatchers.IO) {
                val record = currentRecord ?: return@launch
                val quota = record.getDefaultMargins()
                val settings = record.getRecordSettings()
                withContext(Dispatchers.Main) {
                    setSettingsState(MarginState.Margins(quota, settings))
                }
            }

            // Runs for the model's lifetime, because the event stream is collected until
            // viewModelScope is cancelled.
            viewModelScope.launch(Dispatchers.IO) {
                currentRecord?.let { record ->
                    record.observeRecordEvents().asFlow().collect { outcome ->
                        withContext(Dispatchers.Main) {
                            // Maps each outcome to a quota state, switching to Main first so
                            // Compose state is written on the UI thread.
                            val state = when (outcome) {
                                is Outcome.Success -> {
                                    val recordQuota = outcome.value
                                    // Share of the quota already in use
                                    val progress = recordQuota.fullCapacity - recordQuota.availableCapacity
                                    // The fraction is used divided by full capacity; for example,
                                    // a full capacity of 100 and 25 available give 75 used, so
                                    // 75/100 = 0.75.
                                    UploadState.Quota(recordQuota.formatAvailableQuota(application), progress.toFloat() / recordQuota.fullCapacity)
                                }

                                is Outcome.Failure -> {
                                    UploadState.Error(application.getString(StringResources.available_quota_error))
                                }
                            }
                            setQuotaState(state)
                        }
                    }
                } ?: run {
                    // No repository means no quota can be observed, so the error is shown instead
                    // of leaving the Empty state.
                    withContext(Dispatchers.Main) {
                        setQuotaState(UploadState.Error(application.getString(StringResources.available_quota_error)))
                    }
                }
            }
        }
    }

    fun setBooleanSetting(value: Boolean) {
        settingsProvider.setSetting(Ids.RECORD_SETTINGS_TOGGLE, value)
    }

    fun getQuotaState(): UploadState {
        return quotaState.value
    }

    fun getSettingsState(): MarginState {
        return settingsState.value
    }

    fun observeBooleanSetting(): LiveData<Boolean> {
        return settingsProvider.observeSetting(Ids.RECORD_SETTINGS_TOGGLE)
    }

    @UiThread
    fun setDefaultEndMargin(endMargin: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            currentRecord?.setDefaultEndMargin(endMargin)
        }
    }

    @UiThread
    fun setDefaultStartMargin(startMargin: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            currentRecord?.setDefaultStartMargin(startMargin)
        }
    }

    private fun setQuotaState(state: UploadState) {
        quotaState.value = state
    }

    private fun setSettingsState(state: MarginState) {
        settingsState.value = state
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(RecordSettingsViewModel::class.java)

        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {

            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Requires the Application in the creation extras and throws if it is absent.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // Assumes the application is a Gen8Application, since its session manager supplies
                // both dependencies.
                val sessionManager = (application as Gen8Application).sessionManager
                return RecordSettingsViewModel(
                    application = application,
                    upvrRecordFactory = sessionManager.upvrRecordFactory,
                    settingsProvider = sessionManager.settingsProvider
                ) as T
            }
        }
    }
}
