package privacy

import androidx.lifecycle.LiveData
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyDataAnswer
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession

/**
 * A call with only a session resolves to the parcours overload, since the other requires
 * privacyDataAnswer; its extra arguments default to null.
 */
interface PrivacySessionService {

    fun start()

    fun refresh()

    fun reset()

    fun release(session: PrivacySession)

    /**
     * Check if we already have this session.
     */
    fun hasSession(session: PrivacySession): Boolean

    /**
     * Get the privacy config for the current session,
     * without a parcours.
     */
    fun getPrivacy(
            session: PrivacySession,
            privacyDataAnswer: PrivacyDataAnswer
    ): LiveData<PrivacyConsentConfig?>

    /**
     * Get the privacy config for the given parcours.
     */
    fun getPrivacyForParcours(
            session: PrivacySession,
            parcours: PrivacyParcours? = null,
            delayBetweenWsCallsInMinute: Long? = null
    ): LiveData<PrivacyConsentConfig?>
}
