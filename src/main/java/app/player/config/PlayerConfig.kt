package app.player.config

/**
 * Player tuning that a configuration may supply; the player asks it to be loaded when it is
 * created.
 */
interface PlayerConfig {
    fun ensureLoaded()
}
