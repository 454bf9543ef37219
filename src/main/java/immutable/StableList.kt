package immutable

import androidx.compose.runtime.Immutable

/**
 * A read-only list that Compose may treat as stable: it is a copy nobody else holds, so it never
 * changes after creation.
 */
@Immutable
class StableList<T> internal constructor(private val items: List<T>) : List<T> by items {
    override fun equals(other: Any?): Boolean = other is StableList<*> && other.items == items
    override fun hashCode(): Int = items.hashCode()
    override fun toString(): String = items.toString()
}

/** Builders of [StableList]. */
object StableLists {
    fun <T> empty(): StableList<T> = StableList(emptyList())
    fun <T> copyOf(items: Collection<T>): StableList<T> = StableList(items.toList())
}
