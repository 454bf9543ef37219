package registry

import player.exo.PlaybackConfig

/**
 * Keeps the player configurations of the process, in the order they were registered.
 */
object PlayerConfigurationRegistry {

    private val configurations = mutableListOf<PlaybackConfig>()

    @Synchronized
    fun register(configuration: PlaybackConfig) {
        configurations.add(configuration)
    }
}
