package app.account2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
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

    suspend fun fetchSession(context: Context): PrivacySession {
        return authenticationDataService.convertActiveAccountToPrivacySession(context)
    }

    /**
     * Refreshes and starts the shared data service on every call before reading, then maps the
     * RECO journey config down to its RECO purpose alone.
     */
    fun getPrivacyPurposeLiveData(session: PrivacySession): LiveData<PrivacyPurpose?> {
        val purposeGetter = PrivacyDataServiceHolder.getDataService()
        purposeGetter.refresh()
        purposeGetter.start()

        return Transformations.map(
            purposeGetter.getPrivacyForParcours(session, PrivacyParcours.RECO),
            ::extractPrivacyPurpose
        )
    }

    /**
     * Returns the first question whose typeConsent is exactly "RECO"; a null config, a null
     * question list or no match all give null.
     */
    private fun extractPrivacyPurpose(privacyDataResponse: PrivacyConsentConfig?): PrivacyPurpose? {
        return privacyDataResponse?.consentQuestions?.find { purpose -> purpose.typeConsent.equals("RECO") }
    }

    /**
     * Only stores the flag in local settings; nothing is sent to the privacy data service here.
     */
    fun setPrivacyEnabled(enabled: Boolean) {
        settingsProvider.consentRecoEnabled = enabled
    }
}
