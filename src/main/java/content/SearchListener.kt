package content

/**
 * Queries and submissions carry text; only a submission also carries a scope string.
 */
interface SearchListener {
    fun onSearchQuery(query: String)
    fun onSearchSubmitted(query: String, scope: String)
    fun onSearchCleared()
}
