/*
 * Supplies the security URL for the screen from the session's feature configuration. The companion
 * keeps one shared factory that takes the Gen8Application out of the creation extras and builds
 * the view model from the session manager's featureConfig.
 */
package ui.more.security

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewmodel.CreationExtras

import com.welvelia.android.gen8.core.Gen8Application
import app.features.FeatureConfig

class SecurityViewModel(private val gen8RuntimeConfig: FeatureConfig) : ViewModel() {

    fun getSecurityUrl(): String {
        return gen8RuntimeConfig.getSecurityUrl()
    }

    companion object {

        private val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {

            override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras
            ): T {
                // checkNotNull throws IllegalStateException when the extras carry no application,
                // for example when the owner supplies no default extras.
                val application = checkNotNull(extras[APPLICATION_KEY])
                val session = (application as Gen8Application).getSessionManager()
                // The unchecked cast assumes modelClass is SecurityViewModel; the factory ignores
                // modelClass and builds this type for any request.
                return SecurityViewModel(session.featureConfig) as T
            }
        }

        fun getFactory(): ViewModelProvider.Factory {
            return factory
        }
    }
}
