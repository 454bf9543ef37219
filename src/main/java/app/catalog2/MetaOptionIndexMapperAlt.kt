/*
 * Applies the mapper to the item at the given index; indexes outside the list throw.
 */
package app.catalog2

class MetaOptionIndexMapperAlt(private val mapper: (Any?) -> Any? , private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
