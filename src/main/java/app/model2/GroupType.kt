/*
 * Maps the aggregate and provider group kinds to lowercase string values.
 */
package app.model2

enum class GroupType(
    val value: String,
) {
    AGGREGATE("aggregate"),
    PROVIDER("provider"),
}
