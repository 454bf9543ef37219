/*
 * Selecting the tonight guide first reports TONIGHT to the callback, then calls showGuideType with
 * the context for that same type.
 */
package guide

import android.content.Context

class TonightSelectAction(
    private val onSelect: (GuideViewModel.GuideType) -> Unit,
    private val context: Context
) {

    fun select() {
        val type = GuideViewModel.GuideType.TONIGHT
        onSelect(type)
        showGuideType(context, type)
    }
}
