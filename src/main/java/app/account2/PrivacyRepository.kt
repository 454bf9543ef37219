/*
 * Supplies the active account's privacy session, a live view of its recommendation consent
 * purpose, and a setter for the stored recommendation consent flag. The session comes from
 * AuthenticationDataServiceImpl, the purpose comes from the shared privacy data service, and the
 * flag goes to Gen8SettingsProvider.
 */
package app.account2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import dalrera.privacy.PrivacyDataServiceHolder
import app.activityhelper.convertActiveAccountToPrivacySession
import app.settings.Gen8SettingsProvider
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import org.slf4j.LoggerFactory
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession

class PrivacyRepository(
    private val authenticationDataService: AuthenticationDataServiceImpl,
    private val settingsProvider: Gen8SettingsProvider
) {

    companion object {
        private val LOG = LoggerFactory.getLogger(PrivacyRepository::class.java)
    }

    suspend fun fetchSession(context: Context): PrivacySession? {
        return authenticationDataService.convertActiveAccountToPrivacySession(context)
    }

    fun getPrivacyPurposeLiveData(session: PrivacySession): LiveData<PrivacyPurpose?> {
        val purposeGetter = PrivacyDataServiceHolder.dataService
        // The shared service is refreshed and started on every call, before the LiveData for the
        // RECO parcours is requested.
        purposeGetter.refresh()
        purposeGetter.start()

        return purposeGetter.getPrivacyForParcours(session, PrivacyParcours.RECO).map(
            ::extractPrivacyPurpose
        )
    }

    private fun extractPrivacyPurpose(privacyDataResponse: PrivacyConsentConfig?): PrivacyPurpose? {
        // Yields null when the config or its list is null, or when no purpose has type RECO. If
        // there are several matches, the first one in list order is used.
        return privacyDataResponse?.privacyPurposeList?.find { purpose -> purpose.typeConsent.equals("RECO") }
    }

    fun setPrivacyEnabled(enabled: Boolean) {
        settingsProvider.setConsentRecoEnabled(enabled)
    }
}
