/*
 * Wraps one page of non-null results with the page number, size and count.
 */
package app.model2

data class PagedResults<T : Any>(
    val page: Int,
    val size: Int,
    val count: Int,
    val results: List<T>,
)
