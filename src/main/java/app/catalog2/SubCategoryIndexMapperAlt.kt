package app.catalog2

/**
 * Applies the mapper to the element found at the index; out-of-range indexes throw.
 */
class SubCategoryIndexMapperAlt(private val mapper: (Any?) -> Any? , private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
