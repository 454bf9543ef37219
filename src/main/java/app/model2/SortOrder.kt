/*
 * Lists the ascending and descending sort directions with uppercase string values.
 */
package app.model2

enum class SortOrder(
    val value: String,
) {
    ASC("ASC"),
    DESC("DESC"),
}
