/*
 * Answers a privacy-text request with the active account's token, but only when the requested
 * session's identifiant matches that of the active account converted to a PrivacySession.
 */
package app.injector

import app.activityhelper.convertActiveAccountToPrivacySession
import privacy.PrivacyTextSource
import privacy.model.PrivacySession

class PrivacyDataServiceCallback(
    private val injector: AbstractGen8Injector,
) : PrivacyTextSource {

    /**
     * Retourne le token d'un profil.
     *
     * Seul le token du profil actif est retourné, sinon null.
     */
    override suspend fun loadPrivacyText(privacySession: PrivacySession): String? {
        val requestedProfileId: String = privacySession.identifiant
        val activePrivacySession = injector.authenticationDataService.convertActiveAccountToPrivacySession(
            context = getApplication(injector)
        )
        val activeProfileId: String? = activePrivacySession?.identifiant
        // With no active account, activeProfileId is null and cannot equal the non-null requested
        // id, so null is returned.
        if (requestedProfileId != activeProfileId) {
            return null
        }
        return injector.authenticationDataService.fetchActiveAccountToken()
    }
}
