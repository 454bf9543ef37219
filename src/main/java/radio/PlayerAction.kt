/*
 * Names the three actions a player can take: play, pause or nothing.
 */
package radio

internal enum class PlayerAction {
    Play, Pause, Nothing
}
