package guide

/**
 * The Compose guide's view model, under the name the guide's small handler classes use.
 */
typealias GuideViewModelFromCompose = GuideViewModel
