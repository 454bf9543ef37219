/*
 * Mirrors the device's reminder settings into Compose state for a settings screen and forwards
 * user actions to ReminderScheduler. initData reads the delay and each permission or channel flag
 * from the data service on a background coroutine. It skips any flag whose API-level check fails,
 * so that flag keeps its default (5 minutes, then true, true, true, false). The request and open
 * methods do nothing for a null activity, and their RequiresApi annotations leave the version
 * check to callers. Changing the delay persists it first and updates the state afterwards.
 */
package app.reminder

import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import dataservice.ReminderDataService
import settings.ReminderScheduler

class ReminderSettingsViewModel(private val reminderDataService: ReminderDataService) : ViewModel() {
    companion object {
        private val LOG = LoggerFactory.getLogger(ReminderSettingsViewModel::class.java)

        /**
         * Same construction as other factories here: the missing Application or a wrong app type
         * throws.
         */
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val app = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val dataFactory = (app as Gen8Application).sessionManager
                return ReminderSettingsViewModel(
                    dataFactory.reminderDataService
                ) as T
            }
        }
    }

    /**
     * Shows 5 until initData or setDelayBeforeProgramStartsInMinutes replaces it.
     */
    private val _delayBeforeProgramStartsInMinutes: MutableState<Int> = mutableStateOf(5)
    var delayInMinutes: Int
        get() = _delayBeforeProgramStartsInMinutes.value
        set(value) {
            _delayBeforeProgramStartsInMinutes.value = value
        }

    private val _exactAlarmsEnabled: MutableState<Boolean> = mutableStateOf(true)
    var exactAlarmsEnabled: Boolean
        get() = _exactAlarmsEnabled.value
        set(value) {
            _exactAlarmsEnabled.value = value
        }

    private val _remindersEnabled: MutableState<Boolean> = mutableStateOf(true)
    var remindersEnabled: Boolean
        get() = _remindersEnabled.value
        set(value) {
            _remindersEnabled.value = value
        }

    private val _notificationChannelEnabled: MutableState<Boolean> = mutableStateOf(true)
    var notificationChannelEnabled: Boolean
        get() = _notificationChannelEnabled.value
        set(value) {
            _notificationChannelEnabled.value = value
        }

    private val _dndBypassEnabled: MutableState<Boolean> = mutableStateOf(false)
    var dndBypassEnabled: Boolean
        get() = _dndBypassEnabled.value
        set(value) {
            _dndBypassEnabled.value = value
        }

    fun initData() {
        // Each field is written as soon as its value is read, so observers can briefly see a mix
        // of loaded values and defaults.
        viewModelScope.launch(Dispatchers.Default) {
            delayInMinutes =
                reminderDataService.getReminderDelayBeforeProgramStartsInMinutes()
            // Each setting only exists from the API level it was introduced in
            if (Build.VERSION.SDK_INT >= 31) {
                // Below API 31 this stays at its default of true.
                exactAlarmsEnabled = reminderDataService.canScheduleExactAlarms()
            }
            remindersEnabled = reminderDataService.areNotificationsEnabled()
            if (Build.VERSION.SDK_INT >= 26) {
                // Below API 26 this stays true.
                notificationChannelEnabled = reminderDataService.isChannelEnabled()
            }
            if (Build.VERSION.SDK_INT >= 28) {
                // Below API 28 this stays at its default of false.
                dndBypassEnabled = reminderDataService.isAppBackgroundRestricted()
            }
        }
    }

    /**
     * Callers must check for API 28 before calling; a null activity makes this a no-op.
     */
    @RequiresApi(api = 28)
    fun requestNotificationPolicyAccess(activity: Activity?) {
        activity?.let {
            ReminderScheduler.requestNotificationPolicyAccess(it)
        }
    }

    fun openNotificationSettings(activity: Activity?) {
        activity?.let {
            ReminderScheduler.openNotificationSettings(it)
        }
    }

    @RequiresApi(api = 26)
    fun createNotificationChannel(activity: Activity?) {
        activity?.let {
            ReminderScheduler.createNotificationChannel(it)
        }
    }

    @RequiresApi(api = 31)
    fun requestExactAlarmAccess(activity: Activity?) {
        activity?.let {
            ReminderScheduler.requestExactAlarmAccess(it)
        }
    }

    fun setDelayBeforeProgramStartsInMinutes(value: Int) {
        // The state is set only after the write returns; if the write throws, the coroutine ends
        // before the assignment and the old delay stays shown.
        viewModelScope.launch(Dispatchers.Default) {
            reminderDataService.setReminderDelayBeforeProgramStartsInMinutes(value)
            delayInMinutes = value
        }
    }
}
