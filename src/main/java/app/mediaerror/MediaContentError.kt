/*
 * Holds an error message with value equality on that message alone.
 */
package app.mediaerror

class MediaContentError(private val message: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MediaContentError) return false

        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        return message.hashCode()
    }

    override fun toString(): String {
        // An empty message prints the class name instead.
        return if (message.isNotEmpty()) message else "MediaContentError"
    }
}
