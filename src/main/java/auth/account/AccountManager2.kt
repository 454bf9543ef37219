package auth.account

import androidx.annotation.WorkerThread
import com.dalrera.android.services.account.api.data.BaseAccount
import config.api.RemoteConfig

/**
 * Service permettant de gérer les comptes. Son rôle est de gérer les comptes afin de
 * permettre de réagir face aux changements des mots de passe des comptes enregistés.
 * Intégré au [AccountRepository] pour permettre d'avoir une interaction entre la partie ui et logique.
 */
interface AccountManager2 {

    /**
     * Class d'exception d'ajoute de compte
     */
    class AddAccountException : Exception {

        /**
         * Construit une exception avec une cause de l'erreur
         */
        constructor(cause: Throwable) : super(cause)

        /**
         * Construit une exception sans cause d'erreur
         */
        constructor() : super()
    }

    /**
     * Erreur lorsqu'un compte est déjà enregistré dans la base
     * @param existingAccount compte concerné
     */
    data class AddAccountAlreadyExistException(val existingAccount: BaseAccount) : Exception()

    /**
     * Class d'exception liée à un compte
     */
    class AccountException : Exception()

    /**
     * Class d'exception lors d'une réinitialisation de mot de passe
     */
    data class PasswordResetException(val resetAccount: BaseAccount) : Exception()

    /**
     * Erreur lors d'une suppression d'un compte
     * @param msg message d'erreur
     */
    data class DeleteAccountException(
        private val msg: String?,
    ) : Exception(msg)

    /**
     * Listener d'écoute des changements de compte
     */
    interface AccountListener {
        /**
         * Action lors d'un changement de compte
         * @param login correspond au compte
         * @param accountType correspond au type de compte
         */
        fun onAccountUpdated(accountType: String, login: String?)

        /**
         * Action lors d'une suppresion de compte
         * @param login correspond au compte
         * @param accountType correspond au type de compte
         */
        fun onAccountRemoved(accountType: String, login: String?)
    }

    /**
     * Ajoute un compte au système.
     * Permet de l'ajouter dans la base pour pourvoir ensuite le lister et les récupéré.
     *
     * @param login of the account
     * @param password of the account
     */
    @WorkerThread
    @Throws(AddAccountAlreadyExistException::class, AddAccountException::class)
    fun addAccount(login: String, password: String): BaseAccount

    /**
     * Supprime le compte au système.
     *
     * @param account a supprimer
     */
    @Throws(AccountException::class)
    fun removeAccount(account: BaseAccount)

    /**
     * Supprime un compte par son identifiant
     * @param login login d'un compte
     */
    @WorkerThread
    @Throws(AccountException::class, DeleteAccountException::class)
    fun deleteAccountByLogin(login: String)


    /**
     * Récupère la liste des comptes correspondants au type
     */
    fun getAccounts(): List<BaseAccount>

    /**
     * Réinitialise le mot de passe du compte
     *
     * @param account of which password to reset
     * @return the new password
     */
    @Throws(PasswordResetException::class, AccountException::class)
    fun resetPassword(account: BaseAccount): String

    /**
     * Permet de changer le mot de passe du compte
     *
     * @param account of which password to reset
     * @param password the new password
     */
    @Throws(AccountException::class)
    fun changePassword(account: BaseAccount, password: String)

    /**
     * Récupère le compte selon le login
     */
    @Throws(AccountException::class)
    fun getAccount(login: String): BaseAccount

    /**
     * Ajoute un listener de changements
     *
     * @param listener to be added
     */
    fun addListener(listener: RemoteConfig?)

    /**
     * Supprime un listener de changements de compte
     *
     * @param listener to be removed
     */
    fun removeListener(listener: AccountListener?)
}
