/*
 * Exposes two boolean settings as StateFlows for the UI and writes them back, never leaving both
 * on through these setters. Each setting's LiveData becomes a flow held in viewModelScope, and
 * writes return through those flows. Instances come from the companion factory.
 */
package app.settings3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.glide.Ids
import app.settings.Gen8SettingsProvider
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import org.slf4j.LoggerFactory

class SettingsViewModel(
    private val settings: Gen8SettingsProvider,
) : ViewModel() {

    /**
     * Eagerly collects from construction, so the value stays current before any UI subscribes;
     * false is shown until the provider's first emission.
     */
    private val primaryFlow =
        settings.observeSetting(Ids.PRIMARY_SWITCH)
            .asFlow()
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private val secondaryFlow =
        settings.observeSetting(Ids.SECONDARY_SWITCH)
            .asFlow()
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val secondaryStateFlow: StateFlow<Boolean> = secondaryFlow

    val primaryStateFlow: StateFlow<Boolean> = primaryFlow

    // The two options are mutually exclusive: enabling one disables the other.
    fun setSecondaryEnabled(enabled: Boolean) {
        settings.setSetting(Ids.SECONDARY_SWITCH, enabled)
        if (enabled) {
            setPrimaryEnabled(false)
        }
    }

    fun setPrimaryEnabled(enabled: Boolean) {
        settings.setSetting(Ids.PRIMARY_SWITCH, enabled)
        // The cross-calls always pass false, so they end there: setPrimaryEnabled(true) writes
        // primary true, then secondary false, and stops.
        if (enabled) {
            setSecondaryEnabled(false)
        }
    }

    companion object {

        private val log = LoggerFactory.getLogger(SettingsViewModel::class.java)

        @JvmStatic
        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(
                modelClass: Class<T>,
                extras: CreationExtras,
            ): T {
                // Throws if the extras carry no Application or it is not a Gen8Application.
                val app: Gen8Application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Gen8Application
                return SettingsViewModel(
                    app.sessionManager.settingsProvider,
                ) as T
            }
        }
    }
}
