package auth.account

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import app.auth.error.ServiceCode
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.services.authent.model.ResetMedia
import java.util.ArrayList

/**
 * Gestion du multi comptes. Permet de lister les comptes, de les modifier ou supprimer, et d'en créer d'autres.
 * Permet de réagir face aux changements des mots de passe des comptes créé.
 * La sauvegarde du compte se fait seulement après un succès de création ou de création de token avec les crédentials.
 * C'est les implémentations qui se charge de la vérification de la validité des crédentials et la création des tokens.
 */
interface AccountRepository {

    /**
     * Une donnée contenant le login et autres.
     */
    open class ExtendedLogin<T>(val login: String, val accountInfo: T)

    /**
     * Une classe contenant le login et le type du compte.
     */
    class LoginAccount(login: String, val accountType: String) : ExtendedLogin<String>(login, accountType)

    /**
     * Une classe comme valeur de retour pour la methode de [loginAccount], qui informe si la connexion est un
     * succès (en chargeant le token) ou d'une exception. La classe contient le login ainsi que son token.
     */
    class LoginResult {

        /**
         * Le login utilisé pour authentifier la connexion
         */
        val login: String?

        /**
         * Le type du compte
         */
        val accountType: String?

        /**
         * Le token du compte
         */
        val token: String?

        /**
         * Le resultat trouvé par l'action
         */
        val resultType: Int

        /**
         * Expcetion s'il y en a une.
         */
        val exception: Exception?

        /**
         * Constructeur dans le cas de succès de l'opération
         * @param login compte
         * @param accountType compte
         * @param token id
         */
        constructor(login: String, accountType: String, token: String) {
            // Success result: login, account type and token are all set and exception is null.
            this.login = login
            this.accountType = accountType
            this.token = token
            this.exception = null
            // 4 marks success. The error constructor accepts any Int, so an error built with 4
            // differs from a success only by a non-null exception and null fields.
            this.resultType = 4
        }

        /**
         * Constructeur à partir d'une erreur.
         * @param exceptionType An int which describes the error.
         * @param exception An exception from the account service
         */
        constructor(exceptionType: Int, error: Exception) {
            // Error result: login, accountType and token are always null here. Read exception for
            // the cause and resultType for its kind.
            this.resultType = exceptionType
            this.exception = error
            this.login = null
            this.accountType = null
            this.token = null
        }

        /**
         * Always returns an empty string. Logging a result or putting it in a string template
         * shows none of its fields, token included.
         */
        override fun toString(): String {
            return ""
        }
    }

    /**
     * Permet de récuperer la réponse de l'ansynchrone après une demande de création de compte.
     * Contient les données de l'utilisateur : login et password.
     */
    @UiThread
    fun createAccount(accountType: String, login: String, password: String): LiveData<LoginResult>

    /**
     * Permet de récuperer la réponse de l'ansynchrone pour une tentative de connexion qui peut
     * ecahouer (suspect case).
     */
    @UiThread
    fun loginAccount(accountType: String, login: String): LiveData<LoginResult>

    /**
     * Permet de modifier un compte connu en lui envoyant le nouveau login et son password.
     */
    @UiThread
    fun updateAccount(accountType: String, login: String, password: String): LiveData<LoginResult>

    /**
     * @return la liste des comptes des types demandés
     */
    @UiThread
    fun getAccountsByType(accountTypes: ArrayList<String>): LiveData<List<LoginAccount>>

    /**
     * Permet de vérifier un login pour un type de compte
     */
    @UiThread
    fun checkLogin(accountType: String, login: String): LiveData<Outcome<Boolean, ApiResult<String>>>

    /**
     * Permet de récupérer les moyens de confirmation de réinitialisation du mot de passe
     */
    @UiThread
    fun getAccountResult(accountType: String, login: String): LiveData<PasswordResetService.ResetMediaResult>

    /**
     * Permet de réinitialiser le mot de passe d'un compte
     */
    @UiThread
    fun resetPassword(accountType: String, login: String, media: ResetMedia, profilPSW: ServiceCode): LiveData<PasswordResetService.ResetResult>

    /**
     * @return une liste de chaînes associée au type de compte
     */
    @UiThread
    fun getAccountTypes(accountType: String): LiveData<List<String>>

}
