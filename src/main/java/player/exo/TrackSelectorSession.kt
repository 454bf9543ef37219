package player.exo

/**
 * Marks the track selection made for one track selector; a new one is started with each new
 * selector.
 */
internal class TrackSelectorSession
