/*
 * State for the privacy consents screen: an error flag, optional texts, and a consent value for
 * each privacy purpose. By default only the header is set, from a string resource.
 */
package app.privacy.consents

import androidx.compose.runtime.Immutable
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.ui.widget.ConsentValue
import dalrera.privacy.ConsentStrings
import privacy.ui.UiText

@Immutable
internal data class PrivacyConsentsScreenData(
    val isError: Boolean = false,
    val header: UiText? = UiText.ResourceValue(ConsentStrings.defaultHeader),
    val subHeader: String? = null,
    val intro: String? = null,
    val footer: String? = null,
    val privacyPurposes: Map<PrivacyPurpose, ConsentValue> = mapOf(),
)
