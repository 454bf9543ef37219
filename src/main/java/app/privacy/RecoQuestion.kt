/*
 * Pairs a title and a PrivacyPurpose with a switch state that can change in place.
 */
package app.privacy

import com.dalrera.android.services.privacy.model.PrivacyPurpose

data class RecoQuestion(val title: String, var switchState: Boolean, val purpose: PrivacyPurpose)
