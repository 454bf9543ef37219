/*
 * Shorthand for Dimension.Pixel; a non-positive px throws.
 */
package app.layout

import androidx.annotation.Px

fun pixel(@Px px: Int): Dimension.Pixel = Dimension.Pixel(px)
