/*
 * Immutable dialog settings whose defaults hide the deny-all button, show the manage-consents
 * button, and take the accept label from ConsentStrings.accept.
 */
package privacy.ui

import androidx.compose.runtime.Immutable
import dalrera.privacy.ConsentStrings
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyParcours

@Immutable
data class PrivacyDialogData(
    val showDenyAllButton: Boolean = false,
    val acceptButtonText: UiText = UiText.ResourceValue(ConsentStrings.accept),
    val showManageConsentsButton: Boolean = true,
    val pseudo: String? = null,
    val privacyDataResponse: PrivacyConsentConfig = PrivacyConsentConfig(),
    val parcours: PrivacyParcours? = null
)
