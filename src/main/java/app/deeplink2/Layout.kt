package app.deeplink2

/**
 * data layout poossible for a screen feed
 */
sealed class Layout {
    /**
     * feed definition type.
     * a layout structure with rails and an optional onfy
     */
    data class Feed(
        val onfy: AnimationOnfy?,
        val rails: List<Rail>
    ) : Layout()

    /**
     * grid layout type
     * Displays a list of Content with access rights information
     */
    data class Grid(
        val contents: List<ContentWithAccess>
    ) : Layout()
}
