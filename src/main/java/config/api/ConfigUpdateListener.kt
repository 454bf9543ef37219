package config.api

/**
 * Interface definition for a callback to be invoked with updated configuration values.
 *
 */
interface ConfigUpdateListener {
    /**
     * Keys map to configuration values, and a value may be null.
     */
    fun onUpdate(configuration: Map<String, String?>)
}
