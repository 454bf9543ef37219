package guide

class GuideTypeSelectorAdapter(
    private val viewModel: GuideViewModelFromCompose
) {

    /**
     * Forwards the chosen guide type straight to the view model.
     */
    fun selectType(type: GuideViewModelFromCompose.GuideType) {
        viewModel.selectGuideType(type)
    }
}
