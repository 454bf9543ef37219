package app.config2

/**
 * Where the remote configuration file (the per-service access rules) is read from.
 */
data class ConfigDataServiceOptions(val baseUrl: String)
