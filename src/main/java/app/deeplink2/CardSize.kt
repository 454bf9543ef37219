/*
 * Lists four card sizes; ordinal and compareTo follow the declaration order shown.
 */
package app.deeplink2

enum class CardSize {
    EXTRA_SMALL,
    SMALL,
    TALL,
    EXTRA_TALL
}
