package app.catalog2

// Content type of the lazy list items: none
object NullItemMapper : (Any?) -> Nothing?{
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
