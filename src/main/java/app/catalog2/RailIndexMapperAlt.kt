/*
 * Returns the mapper applied to the list element at the index; an out-of-range index throws.
 */
package app.catalog2

class RailIndexMapperAlt(private val mapper: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
