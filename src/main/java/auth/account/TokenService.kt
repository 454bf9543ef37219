package auth.account

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import auth.token.TokenFetchException
import com.dalrera.android.services.account.api.data.BaseAccount
import com.dalrera.android.services.account.api.data.BaseToken

/**
 * Service qui permet de donner les éléments de validation de tokens relatifs à des [com.dalrera.android.services.account.api.data.BaseAccount]
 */
interface TokenService {

    /**
     * Listener qui s'interresse aux tokens
     */
    interface TokenListener {

        /**
         * Callback en cas de succès
         * @param login login du compte
         * @param token Token utilisateur
         */
        fun onSuccess(login: String, token: String?)

        /**
         * Callback en cas d'annulation
         * @param login login du compte
         *
         */
        fun onCancel(login: String)

        /**
         * Callback si l'utilisateur est a une erreur
         * @param login login du compte
         * @param exception erreur existant
         */
        fun onError(login: String, exception: Exception)
    }

    /**
     * Demander le token qui correspond à ce compte avec ces identifiants.
     * @param login le compte relatif à la demande
     * @param password son mot de passe utilisé
     * @return [BaseToken] correspondant au compte
     */
    @WorkerThread
    @Throws(
        TokenProvider.GetTokenBadCredentialsException::class,
        TokenProvider.GetTokenAccountLockedException::class,
        TokenProvider.GetTokenOthersException::class,
        TokenFetchException::class,
        TokenProvider.GetTokenBadCountryException::class,
        TokenProvider.GetTokenTimeoutException::class,
        TokenProvider.GetTokenUnknownException::class,
        TokenProvider.GetTokenF5Exception::class
    )
    /**
     * Kotlin does not enforce checked exceptions, so Kotlin callers get no compile-time check of
     * this list. It only declares them for Java callers, who must catch each one.
     */
    fun requestToken(login: String, password: String): BaseToken

    /**
     * Permet d'enlever un token pour qu'il soit marqué comme périmé
     * @param login le compte relatif à la demande
     */
    @AnyThread
    fun clearToken(login: String)

    /**
     * Permet d'obtenir le token d'un utilisateur
     * @param account Récupére le token correspond à l'utilisateur grâce à son compte
     * @return Renvoie le [BaseToken] associé au compte
     */
    @WorkerThread
    @Throws(
        TokenProvider.GetTokenBadCredentialsException::class,
        TokenProvider.GetTokenBadCountryException::class,
        TokenProvider.GetTokenAccountLockedException::class,
        TokenProvider.GetTokenOthersException::class,
        AccountManager2.AccountException::class,
        AccountManager2.PasswordResetException::class,
        TokenFetchException::class,
        TokenProvider.GetTokenTimeoutException::class,
        TokenProvider.GetTokenUnknownException::class,
        TokenProvider.GetTokenF5Exception::class
    )
    /**
     * The list matches requestToken's, plus AccountManager2.AccountException and
     * PasswordResetException. A caller of this method therefore has to handle account failures as
     * well as token failures. As with requestToken, only Java callers are forced to catch them.
     */
    fun getToken(account : BaseAccount): BaseToken

    /**
     * Ajout d'une notification en cas de changement de token
     * @param listener listener à notifier
     */
    fun addTokenListener(listener: TokenListener)
}
