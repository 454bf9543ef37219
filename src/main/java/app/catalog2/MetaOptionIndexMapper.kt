/*
 * Maps a list index to mapper(items[index]); an index outside the list throws.
 */
package app.catalog2

class MetaOptionIndexMapper(private val mapper: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
