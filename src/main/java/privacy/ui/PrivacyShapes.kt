package privacy.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Immutable data class to centralize all shape definitions for various components
 * within the Privacy feature. Provides sensible defaults that can be overridden.
 *
 * @property dialog The shape for the main privacy dialog. Defaults to rounded corners with 12.dp radius.
 * @property dialogAcceptButton The shape for the 'Accept' button within the main dialog. Defaults to rounded corners with 6.dp radius.
 * @property dialogManageConsentsButton The shape for the 'Manage Consents' button within the main dialog. Defaults to rounded corners with 6.dp radius.
 * @property consentsDenyAllButton The shape for the 'Deny All' button in the manage consents screen. Defaults to rounded corners with 10.dp radius.
 * @property consentsAcceptAllButton The shape for the 'Accept All' button in the manage consents screen. Defaults to rounded corners with 10.dp radius.
 * @property consentsSaveButton The shape for the 'Save' button in the manage consents screen. Defaults to rounded corners with 10.dp radius.
 */
data class PrivacyShapes(
    val dialog: Shape = RoundedCornerShape(12.dp),
    val dialogAcceptButton: Shape = RoundedCornerShape(6.dp),
    val dialogManageConsentsButton: Shape = RoundedCornerShape(6.dp),
    val consentsDenyAllButton: Shape = RoundedCornerShape(10.dp),
    val consentsAcceptAllButton: Shape = RoundedCornerShape(10.dp),
    val consentsSaveButton: Shape = RoundedCornerShape(10.dp)
)
