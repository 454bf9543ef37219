/*
 * An open item with an id and title, whose Primary and Secondary subclasses add only a distinct
 * type.
 */
package app.model2

open class Item(
    val id: String,
    val title: String,
) {
    class Primary(
        id: String,
        title: String,
    ) : Item(id, title)

    class Secondary(
        id: String,
        title: String,
    ) : Item(id, title)
}
