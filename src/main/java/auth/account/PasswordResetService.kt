package auth.account

import androidx.annotation.WorkerThread
import app.auth.error.ServiceCode
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.services.authent.model.ResetMedia

/**
 * Gere au plus bas niveau de la forme un flow de reinitialisation de mot de passe.
 *
 */
interface PasswordResetService {

    /**
     * Class de resultat de flow de reinitialisation de mot de passe
     */
    class ResetResult {

        /**
         * Exception survenu lors de la réinitialisation
         */
        val exception: java.lang.Exception?

        /**
         * Le resultat trouvé par l'action
         */
        val resultType: Int

        /**
         * Contructeur de l'action
         * @param exceptionType le type d'une erreur [Outcome]
         * @param exception l'expcetion survenu si il y en a une
         */
        constructor(exceptionType: Int, error : Exception) {
            // resultType is the caller's error code as given. Nothing checks that it differs from
            // the success value 4.
            this.resultType = exceptionType
            this.exception = error
        }

        /**
         * Constructeur si succes
         */
        constructor() {
            // A success has no payload, only resultType 4 and a null exception.
            this.exception = null
            this.resultType = 4
        }
    }

    /**
     * Demande de réinitialisation de mot de passe
     */
    class ResetMediaResult {

        /**
         * Exception survenu lors de la réinitialisation s'il y en a une
         */
        private val exception: java.lang.Exception?

        /**
         * Le resultat trouvé par l'action
         */
        val resultType: Int

        /**
         * Les sources [ResetMedia]
         */
        val resetMedia: List<ResetMedia>?

        /**
         * Constructeur si succès et les sources de rénitisalisation
         */
        constructor(resetMediaList: List<ResetMedia>) {
            // The list is kept as passed. An empty list still counts as success with resultType 4.
            this.resetMedia = resetMediaList
            this.exception = null
            this.resultType = 4
        }

        /**
         * Always returns an empty string, so logging shows neither the media list nor the error.
         */
        override fun toString(): String {
            return ""
        }

        /**
         * Constructeur de l'action
         * @param exceptionType le type d'une erreur [Outcome]
         * @param exception l'expcetion survenu si il y en a une
         */
        constructor(exceptionType: Int, error : Exception) {
            // exception is private, so outside this class a failure shows only as this resultType
            // and a null resetMedia.
            this.resultType = exceptionType
            this.exception = error
            this.resetMedia = null
        }
    }

    /**
     * Permet de réinitialiser le mot de passe d'un compte
     */
    @WorkerThread
    fun resetPassword(login: String, media: ResetMedia, profilPSW: ServiceCode): ResetResult

    /**
     * Vérifie si un compte utilisateur existe
     * @param login compte utilisateur à vérifier
     * @return [Outcome] correspond si le compte existe et qu'il est actif
     */
    @WorkerThread
    suspend fun checkAccountExists(login: String): Outcome<Boolean, ApiResult<String>>

    /**
     * Récupére les sources de reinitalisation
     * @param login login du compte
     */
    @WorkerThread
    fun getResetMedia(login: String): ResetMediaResult
}
