package app.download

/**
 * Typed List of [DownloadMediaQuality]
 */
class DownloadMediaQualityList : ArrayList<DownloadMediaQuality>() {
    override fun contains(element: DownloadMediaQuality): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: DownloadMediaQuality): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: DownloadMediaQuality): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: DownloadMediaQuality): Boolean {
        return super.remove(element)
    }

    /**
     * Reduce the list of [DownloadMediaQuality] to 3 keys qualities: [DownloadQuality.MINIMUM],
     * [DownloadQuality.STANDARD], [DownloadQuality.MAXIMUM]
     */
    fun reduceToKeyQualities() {
        // Sort by estimated size, smallest first
        sortWith(compareBy { it.sizeInMo })

        // A single item keeps its own quality; two items become MINIMUM and MAXIMUM only.
        if (isNotEmpty()) {
            // Reduce list to 3 qualities
            if (size >= 3) {
                val standardQualityIndex = size / 2
                // Walks backwards so each removeAt leaves lower indices, including the middle one,
                // unshifted; e.g. five items, middle 2: removes 3 then 1, keeping 0, 2, 4.
                for (index in size - 2 downTo 1) {
                    // Remove from the list every index that is not middle
                    if (index != standardQualityIndex) {
                        removeAt(index)
                    }
                }
                // Force middle quality to standard
                get(1).quality = DownloadQuality.STANDARD
            }

            // Force quality boundaries to their types
            if (size >= 2) {
                get(0).quality = DownloadQuality.MINIMUM
                get(size - 1).quality = DownloadQuality.MAXIMUM
            }
        }

    }
}
