package theme

import androidx.appcompat.app.AppCompatDelegate

/**
 * The themes the user can choose, with the night mode each one gives to AppCompatDelegate. The
 * value is what the "settings"/"night_mode" preference stores.
 */
enum class AppTheme(val nightMode: Int) {
    LIGHT(AppCompatDelegate.MODE_NIGHT_NO),
    DARK(AppCompatDelegate.MODE_NIGHT_YES),
    FOLLOW_SYSTEM(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
}
