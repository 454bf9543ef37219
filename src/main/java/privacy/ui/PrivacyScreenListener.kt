package privacy.ui

import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours

/**
 * Interface that [PrivacyBackground] communicates with hosting view.
 */
interface PrivacyScreenListener {

    /**
     * Call when [PrivacyBackground] displays View state change
     * */
    fun onStateChanged(parcours: PrivacyParcours?)

    /**
     * [PrivacyBackground] is closed
     */
    fun onClose()

    /**
     * [PrivacyBackground] Network error detected closing
     */
    fun onRetry()

    /**
     * Perform an action request
     */
    fun onActionRequested(parcours: PrivacyParcours?, config: PrivacyConsentConfig?)
}
