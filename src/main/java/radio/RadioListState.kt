/*
 * Describes the radio list screen as either empty or filled with data. Data carries the items, an
 * optional header message and an optional current radio. The current radio's index records its
 * position in the list.
 */
package radio

import immutable.StableList
import immutable.StableLists
import app.ui3.UiText

sealed interface RadioListState {

    object Empty : RadioListState

    data class Data(
        val radios: StableList<RadioItemData> = StableLists.empty(),
        val headerCastMessage: UiText? = null,
        val currentSelectedRadio: CurrentRadioState? = null,
    ) : RadioListState {
        data class RadioItemData(
            val id: String,
            val name: String,
            val logoUrl: String,
        )

        data class CurrentRadioState(
            val radio: RadioItemData,
            val radioIndex: Int,
            val state: RadioPlaybackState
        ) {
            enum class RadioPlaybackState {
                Selected, Loading, Playing, Error
            }
        }
    }
}
