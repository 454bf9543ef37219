/*
 * Looks up items[index] and returns the mapper's result for it; bad indexes throw.
 */
package app.catalog2

class RailIndexMapper(private val mapper: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return mapper(items[index])
    }
}
