/*
 * Holds the Compose state behind the More screen: the account display name used as title, the
 * selected TVI service access, a privacy-session flag, a TVI availability flag and the section
 * list. In loadData, three IO coroutines fill the title, service and flag independently, the list
 * is rebuilt on the calling thread, and a fourth coroutine may later prepend RECORDS on the main
 * thread. Results land in no fixed order, and readers recompose as each arrives. FACTORY builds
 * the model from the application's session manager.
 */
package more

import app.account3.AuthenticationState
import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.welvelia.android.gen8.core.Gen8Application
import com.welvelia.android.gen8.core.model.TviServiceAccess
import app.injector.Gen8Injector
import app.activityhelper.convertActiveAccountToPrivacySession
import r7.RecordRepository
import app.deeplink2.SettingsItem
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoreViewModel(private val injector: Gen8Injector) : ViewModel() {

    /**
     * Stays empty when the user state or its display name is null.
     */
    private val title = mutableStateOf("")
    /**
     * Null until the service lookup finishes, and also when that lookup returns null.
     */
    private val selectedService = mutableStateOf<TviServiceAccess?>(null)
    /**
     * Set from whether convertActiveAccountToPrivacySession returned a session: non-null gives
     * true, null gives false.
     */
    private val resetDone = mutableStateOf(false)

    fun getTitle() = title.value
    fun getSectionItems() = sectionItems
    fun getSelectedService() = selectedService.value
    fun isTviEnabled(): Boolean = tviEnabled.value
    fun isResetDone(): Boolean = resetDone.value

    /**
     * getSectionItems returns this same snapshot list, not a copy, so changes through it recompose
     * readers.
     */
    private var sectionItems = mutableStateListOf<SettingsItem>()
    /**
     * Read once at construction; loadData never refreshes it.
     */
    private val tviEnabled = mutableStateOf(injector.configSource.isAvailable())

    private fun updateTitle(newTitle: String) {
        title.value = newTitle
    }

    private fun updateResetDone(done: Boolean) {
        resetDone.value = done
    }

    private fun updateSelectedService(newService: TviServiceAccess?) {
        selectedService.value = newService
    }
    /**
     * Each call starts four new coroutines without cancelling earlier ones, so overlapping calls
     * each write their own results.
     */
    fun loadData(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            val accountInfo: AuthenticationState? = injector.authenticationDataService.getUserState()
            updateTitle(accountInfo?.displayName ?: "")
        }

        viewModelScope.launch(Dispatchers.IO) {
            val selectedService = injector.serviceAccessDataService.getTviServiceAccess(context)
            updateSelectedService(selectedService)
        }

        viewModelScope.launch(Dispatchers.IO) {
            val privacySession =
                injector.authenticationDataService.convertActiveAccountToPrivacySession(context)
            updateResetDone(privacySession != null)
        }

        // The list is rebuilt from scratch on every call, so repeated loads do not duplicate
        // items. Online it holds FAVORITES, LORVETRA, PURCHASES, DOWNLOADS, RADIOS, and offline it
        // drops DOWNLOADS.
        sectionItems.apply {
            clear()
            addAll(listOf(SettingsItem.FAVORITES, SettingsItem.LORVETRA, SettingsItem.PURCHASES))
            // isOnline is read only here, so going online later adds DOWNLOADS only on the next
            // loadData call.
            if (injector.isOnline) add(SettingsItem.DOWNLOADS)
            add(SettingsItem.RADIOS)
        }

        // Records come first in the list, once the record repository reports it is syncing
        viewModelScope.launch(Dispatchers.IO) {
            val recordService : RecordRepository? = injector.upvrRecordFactory.getRecordRepository()
            // A null repository or one that is not syncing leaves the list as built above.
            if (recordService?.isSyncing() == true)
                // The list is touched only on Main, and the contains check keeps RECORDS from
                // being inserted twice.
                withContext(Dispatchers.Main) {
                    if (!getSectionItems().contains(SettingsItem.RECORDS))
                        getSectionItems().add(0, SettingsItem.RECORDS)
                }
        }
    }

    companion object {

        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(MoreViewModel::class.java)

        val FACTORY : ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // checkNotNull throws IllegalStateException when the extras carry no application.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val injector = (application as Gen8Application).sessionManager
                // modelClass is never checked, so this factory always returns a MoreViewModel cast
                // to the requested type.
                return MoreViewModel(injector) as T
            }
        }

    }

}
