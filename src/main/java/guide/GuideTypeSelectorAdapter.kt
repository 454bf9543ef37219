/*
 * Passes a chosen guide type straight on to the view model's setGuideType.
 */
package guide

class GuideTypeSelectorAdapter(
    private val viewModel: GuideViewModelFromCompose
) {

    fun selectType(type: GuideViewModel.GuideType) {
        viewModel.setGuideType(type)
    }
}
