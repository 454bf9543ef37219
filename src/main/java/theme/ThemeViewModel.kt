package theme

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import config.SingletonProvider

/**
 * The theme chosen in the More section: read from and saved to the "settings"/"night_mode"
 * preference, which the application applies at start.
 */
class ThemeViewModel(application: Application) : AndroidViewModel(application) {

    var selectedTheme: Int by mutableIntStateOf(
        SingletonProvider.getService(application).getInt("settings", "night_mode", AppTheme.DARK.nightMode)
    )
        private set

    /**
     * Saves the option and applies it to the whole application at once.
     */
    fun applyTheme(context: Context, option: Int) {
        selectedTheme = option
        SingletonProvider.getService(context).putInt("settings", "night_mode", option)
        AppCompatDelegate.setDefaultNightMode(option)
    }

    companion object {
        val systemOption: Int = AppTheme.FOLLOW_SYSTEM.nightMode
    }
}
