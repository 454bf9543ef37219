package auth.account

import androidx.annotation.WorkerThread
import auth.token.TokenFetchException

/**
 * Permet à partir de son login et de son mot de passe de récupérer son token
 * @param login login du compte
 * @param password mot de passe du compte
 * @return [String] le token de l'utilisateur
 */
interface TokenProvider {

    /**
     * Erreur du compte est verrouillé
     * @param msg message d'erreur dû au verrouillage du compte
     */
    data class GetTokenAccountLockedException(
        private val msg: String?
    ) : Exception(msg)

    /**
     * Erreur du mot de passe ou de l'identifiant
     * @param msg message d'erreur dû à la mauvaise connexion au compte
     */
    data class GetTokenBadCredentialsException(
        private val msg: String?
    ) : Exception(msg)

    /**
     * Erreur de pays non valide
     * @param msg message d'erreur dû à la mauvaise connexion au compte
     */
    data class GetTokenBadCountryException(
        private val msg: String?
    ) : Exception(msg)

    /**
     * Erreur F5 lors de la récupération du token
     * @param msg message d'erreur
     */
    data class GetTokenF5Exception(
        private val msg: String?
    ) : Exception(msg)

    /**
     * Default Exception
     * @param msg message d'erreur
     */
    data class GetTokenOthersException(
        private val msg: String?
    ) : Exception(msg)

    /**
     * Erreur de timeout lors de la récupération du token
     */
    class GetTokenTimeoutException : Exception()

    /**
     * Erreur inconnu
     */
    class GetTokenUnknownException : Exception()

    /**
     * Récupère le token depuis l'api.
     * @throws Exception en cas d'erreur. Renvoie un message cohérent qui décrit la nature de l'erreur
     * Exemple [GetTokenAccountLockedException], [GetTokenBadCredentialsException]
     */
    @WorkerThread
    @Throws(
        GetTokenOthersException::class,
        GetTokenAccountLockedException::class,
        GetTokenBadCredentialsException::class,
        TokenFetchException::class,
        GetTokenBadCountryException::class,
        GetTokenTimeoutException::class,
        GetTokenUnknownException::class,
        GetTokenF5Exception::class
    )
    fun getToken(login: String, password: String): String

    /**
     * Récupère l'id de l'app (WS id)
     */
    val appId: String
}
