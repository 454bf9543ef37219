package app.extensions

import config.AppConfig

/**
 * Retrieve the [AppConfig] instance
 */
val Application.app: AppConfig
    get() {
        // Each access calls getInstance; the receiver Application is never used.
        return AppConfig.getInstance()
    }
