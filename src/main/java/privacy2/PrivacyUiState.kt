/*
 * States PrivacyBackground switches on; Ready may hold a null session.
 */
package privacy2

import privacy.model.PrivacySession

sealed class PrivacyUiState {
    object Idle : PrivacyUiState()
    data class Ready(val privacySession: PrivacySession?) : PrivacyUiState()
}
