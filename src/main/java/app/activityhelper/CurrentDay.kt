package app.activityhelper

import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.ObjectKey
import epoch.EpochDay
import org.slf4j.LoggerFactory

/**
 * Objet utilitaire de récupération du jour courant.
 */
object CurrentDay {
    private val LOG = LoggerFactory.getLogger(CurrentDay::class.java)

    /**
     * Retourne le [EpochDay] courant
     */
    fun today(): EpochDay = EpochDay(System.currentTimeMillis() / 86_400_000L)

    /**
     * Retourne la signature de cache Glide du jour courant
     */
    fun glideCacheSignature(): Key = ObjectKey(today().day)
}
