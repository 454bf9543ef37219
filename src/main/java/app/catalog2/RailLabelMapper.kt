/*
 * Maps a catalog rail to its code and returns it as an untyped value.
 */
package app.catalog2

internal object RailLabelMapper : (Catalog.Rail) -> Any? {
    override fun invoke(rail: Catalog.Rail): Any? {
        return rail.code
    }
}
