/*
 * Checks whether a time delta stays within an allowed range and publishes the result as state
 * flows. `listenForCheckTimeData` gets a `TimeWindow` LiveData from the services repository once
 * and caches it. It then collects that LiveData as a flow, and each emission goes to
 * `observeCheckTimeData`. That method sets the valid and error flags together and reports an error
 * event when the delta is out of range. `dismissError` clears only the error flag.
 */
package checktime

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.dalrera.android.services.common.api.data.Event
import app.services.core.EventReporterProvider
import app.event.ServicesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import app.model.TimeWindow
import res.IntlStrings

/**
 * The base [CheckTimeViewModel] class listens on check time changes and checks if the delta is valid or not.
 */
open class CheckTimeViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private val logger = LoggerFactory.getLogger(CheckTimeViewModel::class.java)
    }

    /**
     * Cached so that repeated calls reuse the same LiveData instead of fetching it again.
     */
    private var checkTimeLiveData: LiveData<TimeWindow>? = null
    private val validState = MutableStateFlow(true)
    private val valid = validState.asStateFlow()

    private val errorState = MutableStateFlow(false)

    private val appContext: Context
        get() = getApplication<Application>().applicationContext

    val validFlow: StateFlow<Boolean>
        get() = valid

    val errorFlow: StateFlow<Boolean>
        get() = errorState.asStateFlow()

    /**
     * Listen for CheckTime Data changes and check if the delta time is valid or not using [observeCheckTimeData]
     */
    suspend fun listenForCheckTimeData() {
        val liveData = checkTimeLiveData ?: ServicesRepository.requireInstance().apiRepository.getState().apply {
            checkTimeLiveData = this
        }

        // Runs under the view model's job, so collection stops when the view model is cleared. The
        // flow does not complete on its own, so this call stays suspended until it is cancelled.
        withContext(viewModelScope.coroutineContext) {
            liveData.asFlow()
                .collect(::observeCheckTimeData)
        }
    }

    protected open fun observeCheckTimeData(timeWindow: TimeWindow?) {
        var range: Long? = timeWindow?.checkTimeRangeSeconds
        val checkTimeData = timeWindow ?: return
        // A null window or null range is skipped, and both flags keep their previous values.
        if (range == null) return

        // If delta time is invalid then error; a range of -1 disables the check
        if (checkTimeData.checkTimeRangeSeconds != -1L && checkTimeData.deltaTimeMs !in -range * 1000L..range * 1000L) {
            // Reached when the range is not -1 and the delta is outside ±range×1000 ms. For
            // example, range 5 allows -5000..5000, so a delta of 6000 ms lands here.
            validState.value = false
            errorState.value = true
            EventReporterProvider.getReporter().onEvent(
                Event.builder()
                    .setErrorType()
                    .setKey(appContext.getString(IntlStrings.STAT_CHECK_TIME_KEY))
                    .putKeyValue(
                    appContext.getString(
                        IntlStrings.STAT_KV_CHECK_TIME_DELTA),
                    checkTimeData.deltaTimeMs.toString()
                )
                    .build()
            )
        } else {
            // Covers both an in-range delta and a disabled check (range -1).
            validState.value = true
            errorState.value = false
        }
    }

    /**
     * `validFlow` stays false after this call until an in-range emission arrives.
     */
    open fun dismissError() {
        errorState.value = false
    }
}
