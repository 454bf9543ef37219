package app.preferences

import app.glide.Ids

/**
 * The app settings the player's DRM follows, as Gen8SettingsProvider ids: the forced Widevine L3
 * mode and the PlayReady mode.
 */
object Gen8AppSettings {
    val DRM_ENABLED: Int = Ids.playerModeLevel3
    val DRM_PASSTHROUGH_ENABLED: Int = Ids.playerModePlayready
}
