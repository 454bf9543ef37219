/*
 * Holds the version and year strings that the version screen shows. The version is read from
 * AppInfo once at construction. The year is computed once in init, and only the private setYear
 * can change it. The companion factory builds the instance from the application's session manager.
 */
package app.version

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.settings.AppInfo
import com.welvelia.android.gen8.core.Gen8Application
import java.util.Calendar
import java.util.GregorianCalendar

class VersionViewModel(contextProvider: AppInfo): ViewModel() {

    /**
     * Read only at construction, so later changes to the AppInfo value are not reflected here.
     */
    private val _appVersion = mutableStateOf(contextProvider.appVersion)
    val appVersion: String get() = _appVersion.value

    private val _year = mutableStateOf("")
    val year: String get() = _year.value

    init {
        // The displayed year comes from a fixed timestamp, not from the current date
        val cal: Calendar = GregorianCalendar()
        // The calendar resolves YEAR in its default time zone, so the same timestamp always gives
        // the same year text on every launch.
        cal.timeInMillis = 1694441818080L
        setYear(cal[Calendar.YEAR].toString())
    }

    private fun setYear(value: String) {
        _year.value = value
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras carry no application.
                // The cast on the next line throws ClassCastException if the application is not a
                // Gen8Application.
                val application: Application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return VersionViewModel(
                    (application as Gen8Application).sessionManager.appInformation
                ) as T
            }
        }
    }
}
