/*
 * Pairs a menu id with its title, using data class value equality.
 */
package app.model2

data class Menu2(
    val id: String,
    val title: String,
)
