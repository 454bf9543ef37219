/*
 * Holds the internal radio screen state and turns it into the list state the UI shows.
 */
package radio

import com.dalrera.android.tv.radio.model.Radio
import immutable.StableLists
import app.ui3.UiText

internal data class RadioViewModelState(
    val isLoading: Boolean = false,
    val radios: List<Radio>? = null,
    val headerCastMessage: UiText? = null,
    val currentSelectedRadio: RadioListState.Data.CurrentRadioState? = null
) {
    fun toRadioListState(): RadioListState {
        // Loading takes priority: even if there are radios, Empty is returned until loading ends.
        // A non-null but empty list still gives Data.
        return if (isLoading || radios == null) {
            RadioListState.Empty
        } else {
            RadioListState.Data(
                radios = StableLists.copyOf(radios.map { it.toRadioItemData() }),
                headerCastMessage = headerCastMessage,
                currentSelectedRadio = currentSelectedRadio,
            )
        }
    }
}
