/*
 * Creates, deletes and queries program reminders through a ReminderDataService and exposes the
 * results as LiveData. hasReminder stores one LiveData per programDiffusionId. createReminder and
 * deleteReminder re-query and update that stored LiveData, so observers of hasReminder see the new
 * state. They can only do this when hasReminder was called earlier for the same id. The companion
 * factory gets the service from the Gen8Application found in the creation extras.
 */
package app.reminder2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.model.Outcome
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import reminder.schedule.ReminderScheduleError
import dataservice.ReminderDataService
import app.injector.Gen8Injector

class ReminderViewModel(
    private val reminderDataService: ReminderDataService
) : ViewModel() {

    /**
     * Keyed by programDiffusionId and never pruned, so entries last as long as the ViewModel.
     * Repeated hasReminder calls for one id return the same LiveData.
     */
    private val liveDataCache: HashMap<String, MutableLiveData<Outcome<Boolean, ReminderScheduleError>>> = HashMap()

    fun createReminder(
        programDiffusionId: String,
        epgId: String,
        title: String,
        message: String,
        programStartDateMs: Long,
        programEndDateMs: Long,
    ): LiveData<Outcome<Int, ReminderScheduleError>> = liveData {
        val outcome: Outcome<Int, ReminderScheduleError> = reminderDataService.createReminder(programDiffusionId, epgId, title, message, programStartDateMs, programEndDateMs)
        // The lookup yields null when hasReminder was never called for this id, and then no
        // refresh happens.
        updateReminderLiveData(programDiffusionId, programStartDateMs, liveDataCache[programDiffusionId])
        emit(outcome)
    }

    /**
     * Only the id drives the deletion, while programStartDateMs is used solely for the follow-up
     * hasReminder query.
     */
    fun deleteReminder(programDiffusionId: String, programStartDateMs: Long): LiveData<Boolean> = liveData {
        val outcome: Boolean = reminderDataService.deleteReminder(programDiffusionId)
        updateReminderLiveData(programDiffusionId, programStartDateMs, liveDataCache[programDiffusionId])
        emit(outcome)
    }

    fun hasReminder(
        programDiffusionId: String,
        programStartDateMs: Long,
    ): LiveData<Outcome<Boolean, ReminderScheduleError>> {
        val data: MutableLiveData<Outcome<Boolean, ReminderScheduleError>> =
            liveDataCache[programDiffusionId] ?: MutableLiveData<Outcome<Boolean, ReminderScheduleError>>().also { liveData: MutableLiveData<Outcome<Boolean, ReminderScheduleError>> ->
                liveDataCache[programDiffusionId] = liveData
            }
        // The query runs on the IO dispatcher, so postValue is needed. Until it lands, observers
        // see any earlier value for the same id.
        viewModelScope.launch(Dispatchers.IO) {
            val result: Outcome<Boolean, ReminderScheduleError> = reminderDataService.hasReminder(programDiffusionId, programStartDateMs)
            data.postValue(result)
        }
        return data
    }

    private fun updateReminderLiveData(
        programDiffusionId: String,
        programStartDateMs: Long,
        data: MutableLiveData<Outcome<Boolean, ReminderScheduleError>>?
    ) {
        // This refresh runs in its own coroutine, so the caller's emit can reach observers before
        // the refreshed hasReminder value is posted.
        viewModelScope.launch(Dispatchers.IO) {
            data?.let { liveData: MutableLiveData<Outcome<Boolean, ReminderScheduleError>> ->
                val result: Outcome<Boolean, ReminderScheduleError> = reminderDataService.hasReminder(programDiffusionId, programStartDateMs)
                liveData.postValue(result)
            }
        }
    }

    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(ReminderViewModel::class.java)

        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws if the extras carry no application. The next line's cast
                // fails unless the application is a Gen8Application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val sessionManager: Gen8Injector = (application as Gen8Application).getSessionManager()
                // Every requested modelClass yields a ReminderViewModel, and the unchecked cast
                // hides any mismatch.
                return ReminderViewModel(sessionManager.reminderDataService) as T
            }
        }

        val factory: ViewModelProvider.Factory get() = FACTORY
    }
}
