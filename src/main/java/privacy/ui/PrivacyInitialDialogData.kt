package privacy.ui

import androidx.compose.runtime.Immutable
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacySession

/**
 * Initial data to be displayed
 */
@Immutable
data class PrivacyInitialDialogData(
    val session: PrivacySession,
    val optOutResponse: PrivacyConsentConfig?,
    val optInResponse: PrivacyConsentConfig?
)
