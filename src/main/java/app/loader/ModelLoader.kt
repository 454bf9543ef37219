/*
 * Declares a single conversion from one model type to another, returning null when none applies.
 */
package app.loader

import coil.request.Options

interface ModelLoader<T, V> {
    fun convert(data: T, options: Options): V?
}
