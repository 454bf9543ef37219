/*
 * Collects SDK settings in mutable Builder fields, each setter returning the builder for chaining.
 * build checks that dalreraApplicationSettings is set, then init passes every field to
 * ConfigHelper.initialize.
 */
package com.dalrera.android.services.tools

import androidx.annotation.Keep
import config.SdkConfig
import app.settings2.ConfigHelper

/**
 * Entry point that initializes the SDKs from the settings gathered by a [Builder].
 */
@Keep
object DalreraTools {

    /**
     * Only reached from build after checkNotNull, so the !! cannot fail here.
     */
    private fun init(builder: Builder) {
        ConfigHelper.initialize(
            builder.dalreraApplicationSettings!!,
            builder.isDebugInspectorsEnabled,
            builder.keyMap,
            builder.additionalDatabaseLocation
        )
    }

    @JvmStatic
    fun newBuilder() = Builder()

    @Keep
    class Builder {

        var dalreraApplicationSettings: SdkConfig? = null
        var isDebugInspectorsEnabled: Boolean = false
        // Holds one password per database name; adding the same name again replaces the earlier
        // password.
        val keyMap = hashMapOf<String, CharArray>()
        var additionalDatabaseLocation: List<String>? = null

        fun dalreraApplicationSettings(dalreraApplicationSettings: SdkConfig) = apply {
            this.dalreraApplicationSettings = dalreraApplicationSettings
        }

        @Keep
        fun addSQLCipherPassword(
            databaseName: String,
            password: CharArray
        ) = apply {

            keyMap[databaseName] = password
        }

        @Keep
        fun addDatabaseFile(
            additionalDatabases: List<String>?
        ) = apply {

            // Replaces any earlier list rather than appending to it; null clears it.
            this.additionalDatabaseLocation = additionalDatabases
        }

        @Keep
        fun enableDebugInspectors() = apply {
            // Debug inspectors stay off unless this is called.
            isDebugInspectorsEnabled = true
        }

        // Returns nothing. It configures ConfigHelper directly and throws IllegalStateException
        // when dalreraApplicationSettings was never set.
        @Keep
        fun build() {

            checkNotNull(dalreraApplicationSettings) { "DalreraApplicationSettings should be set" }

            init(
                builder = this
            )
        }
    }
}
