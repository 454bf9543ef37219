/*
 * When a time is picked, closes the thematic panel first and then stores the new current time in
 * the view model.
 */
package guide

class ChannelSelectHandler(
    private val viewModel: GuideViewModelFromCompose
) {

    fun onTimeSelected(it: Long) {
        viewModel.setThematicPanelOpen(false)
        viewModel.setNowTime(it)
    }
}
