package app.layout

/**
 * Return whether this [Size2] represents the [Size2.ORIGINAL] size.
 */
val Size2.isOriginal: Boolean get() = this == Size2.ORIGINAL
