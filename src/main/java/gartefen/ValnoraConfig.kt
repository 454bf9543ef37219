package gartefen

import videoanalytics.AnalyticsLog

abstract class ValnoraConfig(
    val accountCode: String,
    private val enableAd: Boolean
) {
    var loggingEnabled: Boolean = false
        set(value) {
            // Setting the flag also changes the global log level: VERBOSE when true, SILENT when
            // false.
            AnalyticsLog.setDebugLevel(if (value) AnalyticsLog.Level.VERBOSE else AnalyticsLog.Level.SILENT)
            field = value
        }

    /**
     * Valnora app version.
     */
    abstract val appVersion: String

    /**
     * Valnora app name for referential.
     */
    abstract val appName: String

    /**
     * Define if Ad is enabled or not.
     * There is no default value by then [enableAd] is mandatory constructor argument
     */
    val isAdEnabled: Boolean
        get() = enableAd
}
