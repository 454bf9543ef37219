package app.activityhelper

import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.annotation.StringRes
import app.glide.StringResources
import org.slf4j.LoggerFactory

object NetworkErrorHelper {
    private val LOG = LoggerFactory.getLogger(NetworkErrorHelper::class.java)

    /**
     * Détermine si un code d'erreur réseau user-friendly doit être affiché
     * à la place de l'erreur générique demandée.
     * @param context Context Android
     * @param genericErrorResId Code erreur par défaut à afficher (ex: [StringResources.generic_error] ...).
     * @return Le code d'erreur à afficher pour l'utilisateur
     */
    @StringRes
    fun getErrorStringRes(context: Context, @StringRes genericErrorResId: Int): Int {
        // When no network is usable, network_error replaces whatever generic code the caller
        // passed.
        return if (!isNetworkAvailable(context)) {
            StringResources.network_error
        } else {
            genericErrorResId
        }
    }

    /**
     * Détermine si un message d'erreur réseau user-friendly doit être affiché
     * à la place de l'erreur générique demandée.
     * @param context Context Android
     * @param genericErrorResId Code erreur par défaut à afficher (ex: [StringResources.generic_error] ...).
     * @return Le message d'erreur à afficher pour l'utilisateur
     */
    fun getErrorMessage(
        context: Context,
        @StringRes genericErrorResId: Int = StringResources.generic_error
    ): String {
        // The default argument makes generic_error the message when the network is up.
        val errorResId = getErrorStringRes(context, genericErrorResId)
        return context.getString(errorResId)
    }

    /**
     * Vérifie si un réseau actif est disponible.
     * @param context Context Android
     * @return true si un réseau est disponible
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: Network? = connectivityManager.activeNetwork

        // A null active network yields null capabilities, which is reported as unavailable.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        // Vérifier la disponibilité sur différents types de réseaux
        return when {
            networkCapabilities == null -> false
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            // Only these four transports count. Any other transport on the active network returns
            // false.
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> true
            else -> false
        }
    }
}
