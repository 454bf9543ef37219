/*
 * When a time is picked, closes the grid panel first and then stores the new current time in the
 * view model.
 */
package guide

class ProgramSelectHandler(
    private val viewModel: GuideViewModelFromCompose
) {

    fun onTimeSelected(it: Long) {
        viewModel.setGridPanelOpen(false)
        viewModel.setNowTime(it)
    }
}
