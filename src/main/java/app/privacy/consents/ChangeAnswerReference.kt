/*
 * Wraps the view model's setConsentValue in a plain function value, so UI code can pass on a
 * purpose's new consent answer.
 */
package app.privacy.consents

import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.ui.widget.ConsentValue

internal class ChangeAnswerReference(private val viewModel: PrivacyConsentsViewModel) :
    (PrivacyPurpose, ConsentValue) -> Unit {
    override fun invoke(purpose: PrivacyPurpose, value: ConsentValue) {
        viewModel.setConsentValue(purpose, value)
    }
}
