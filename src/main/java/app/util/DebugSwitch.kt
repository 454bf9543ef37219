package app.util

/**
 * Debug switch that currently does nothing.
 */
object DebugSwitch {
    /**
     * Accepts any value and ignores it; no debug state is kept.
     */
    @JvmStatic
    fun setDebug(debug: Boolean) {
        //No-op
    }
}
