package app.layout

import androidx.annotation.MainThread

/**
 * Resolve a target [Size2].
 */
interface SizeProvider {
    /**
     * @return The requested size.
     */
    @MainThread
    suspend fun getSize(): Size2
}
