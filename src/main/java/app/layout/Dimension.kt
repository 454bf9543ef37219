package app.layout

import androidx.annotation.Px

sealed class Dimension {
    /**
     * Represents a dimension defined by a given amount of [pixels]. The value must be greater than 0.
     */
    class Pixel(@Px val pixels: Int) : Dimension() {
        init {
            // Zero and negative values throw IllegalArgumentException, so every Pixel holds a
            // positive count.
            require(pixels > 0) { "px must be > 0." }
        }

        /**
         * Value equality: two Pixel instances with the same count are equal, and hashCode matches.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Pixel && pixels == other.pixels
        }

        override fun hashCode(): Int {
            return pixels.hashCode()
        }

        override fun toString(): String {
            return "$pixels"
        }
    }

    /**
     * Represents an undefined dimension (in width or height).
     */
    object Undefined : Dimension() {
        override fun toString(): String = "Dimension.Undefined"
    }
}
