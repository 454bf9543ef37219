package guide

import android.content.Context

class TonightSelectAction(
    private val onSelect: (GuideViewModelFromCompose.GuideType) -> Unit,
    private val context: Context
) {

    fun select() {
        val type = GuideViewModelFromCompose.GuideType.TONIGHT
        // Updates the selection first, then passes the same TONIGHT type to showGuideType.
        onSelect(type)
        showGuideType(context, type)
    }
}
