/*
 * When a thematic is chosen, closes the tonight panel first and then passes the thematic to the
 * view model's selectThematic.
 */
package guide

import com.dalrera.android.tv.live.model.ChannelThematic

class ThematicSelectHandler(
    private val viewModel: GuideViewModelFromCompose
) {

    fun onThematicSelected(thematic: ChannelThematic) {
        viewModel.setTonightPanelOpen(false)
        viewModel.selectThematic(thematic)
    }
}
