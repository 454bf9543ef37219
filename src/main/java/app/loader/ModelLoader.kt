package app.loader

import coil.request.Options as m_2

interface ModelLoader<T, V> {
    /**
     * Returns null when this loader cannot handle the given model.
     */
    fun convert(data: T, options: m_2): V?
}
