package dalrera.privacy

import androidx.annotation.AnyThread
import privacy.PrivacyStateSource
import privacy.consent.LinePurposeRepository
import privacy.model.PrivacySession

/**
 *  Provides for a particular [PrivacySession] a corresponding [PrivacyStateSource] implementation
 *  : [LinePurposeRepository], cached per session.
 */
object PrivacyServiceCache  {

    /**
     * Cache of the privacy services per session
     */
    private var cache = HashMap<PrivacySession, PrivacyStateSource>()

    /**
     *  Gets a privacy service corresponding to the given session.
     *
     *  @param privacySession the given session
     *  @return the corresponding [LinePurposeRepository]
     */
    @AnyThread
    @Synchronized
    fun getPrivacyService(privacySession: PrivacySession): PrivacyStateSource {
        // Each distinct session gets one service, which is then reused, and the lookup relies on
        // PrivacySession equality. A new service keeps the PrivacyManager instance current at its
        // creation. Throws IllegalStateException until PrivacyManager has been built.
        return cache[privacySession] ?: LinePurposeRepository(
            PrivacyManager.getInstance(),
            privacySession
        ).also { cache[privacySession] = it }
    }
}
