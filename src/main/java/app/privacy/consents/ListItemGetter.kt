package app.privacy.consents

class ListItemGetter(private val list: List<*>) : (Int) -> Any? {
    // Reads the item at the index; items have no content type, so the result is always null.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, even though the value is discarded.
        list[index]
        return null
    }
}
