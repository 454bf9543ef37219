/*
 * Lists the EPG sources, each paired with its string value.
 */
package app.model2

enum class EpgSource(
    val value: String,
) {
    EPG("EPG"),
}
