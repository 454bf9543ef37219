/*
 * Each rating source carries its maxNotation value, here 4 or 5.
 */
package app.deeplink2

/**
 * The suppression lets entries keep mixed-case names.
 */
@Suppress("ktlint:standard:enum-entry-name-case")
enum class RatingSource(val maxNotation: Int) {
    Telecable(4),
    AlloCine(5)
}
