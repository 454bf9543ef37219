/*
 * Maps any item, null included, to null, whatever its type.
 */
package app.catalog2

object NullItemMapperAlt : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
