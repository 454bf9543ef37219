package app.privacy.consents

import androidx.compose.runtime.State

/** The screen data the consent list items read from the screen's state. */
internal fun getUiState(state: State<PrivacyConsentsScreenData>): PrivacyConsentsScreenData = state.value
