/*
 * Returns null for every input, and the argument is never read.
 */
package app.catalog2

object NullItemMapperRail : (Any?) -> Nothing?{
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
