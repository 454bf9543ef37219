/*
 * Always returns the size given at construction; two providers are equal when their sizes are
 * equal under Size2.equals.
 */
package app.layout

/**
 * Return a constant [size].
 */
class FixedSizeProvider(private val size: Size2) : SizeProvider {

    override suspend fun getSize() = size

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is FixedSizeProvider && size == other.size
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }
}
