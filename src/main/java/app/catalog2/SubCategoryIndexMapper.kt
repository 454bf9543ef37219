package app.catalog2

/**
 * Returns mapper(items[index]); an index past the end of the list throws.
 */
class SubCategoryIndexMapper(private val mapper: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
