package app.layout

/**
 * Used by a [SizeProvider] to represent a target size.
 */
class Size2(
    val width: Dimension,
    val height: Dimension
) {

    companion object {
        /**
         * Represents the original size, with both dimensions undefined.
         */
        @JvmField
        val ORIGINAL = Size2(Dimension.Undefined, Dimension.Undefined)
    }

    /**
     * Compares both dimensions by value, so ORIGINAL equals any Size2 built from two Undefined
     * dimensions.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Size2) return false

        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        // Combines both dimensions, consistent with equals over width and height.
        result = 31 * result + height.hashCode()
        return result
    }

    override fun toString() = "Size(width=$width, height=$height)"
}
