package radio

import com.dalrera.android.tv.radio.model.Radio

/**
 * Copies only the id, name and logo URL of a Radio.
 */
internal fun Radio.toRadioItemData() = RadioListState.Data.RadioItemData(
    id = id,
    name = name,
    logoUrl = logoUrl,
)
