/*
 * Declares how the app switches between four environments, applies, saves and resets each one's
 * configuration, toggles an enabled flag, sets a revision, lists channel items for the developer
 * mode screen, and fetches config, revision, channels and programs for a given environment.
 */
package app.account2

import android.content.Context
import app.devmode.DeveloperModeItem

interface AppConfigSource {

    enum class Environment2 {
        DEV,
        INT,
        FUT,
        PROD
    }

    suspend fun applyConfig(config: Environment2)
    suspend fun saveConfig(config: Environment2)
    suspend fun resetConfig(config: Environment2)

    fun isEnabled(): Boolean
    suspend fun setEnabled(enabled: Boolean)
    suspend fun setRevision(revisionId: String?)
    fun getChannels(context: Context): List<DeveloperModeItem>?

    fun isAvailable(): Boolean

    suspend fun refresh()

    /**
     * Puts every setting back to its default.
     */
    suspend fun reset()

    /**
     * Each fetch takes its environment as an argument, so the caller picks which of the four it
     * reads from.
     */
    suspend fun fetchConfig(config: Environment2)
    suspend fun fetchRevision(config: Environment2)
    suspend fun fetchChannels(config: Environment2)
    suspend fun fetchPrograms(config: Environment2)
}
