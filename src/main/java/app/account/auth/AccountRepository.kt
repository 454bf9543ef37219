/*
 * Defines the account contract: suspending reads of authentication state, current profile, token,
 * device id, account lines and account data, plus operations that change the session such as
 * login, activation, refresh, logout and disconnect. Failures are reported through the nullable
 * handler an operation takes, and different operations take different handler interfaces.
 * observeUserState is the only member that does not suspend; it returns LiveData so callers
 * receive state changes rather than a single snapshot.
 */
package app.account.auth

import androidx.lifecycle.LiveData
import app.account3.AuthenticationState
import app.account3.Gen8Profile
import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine

interface AccountRepository {

    suspend fun getUserState(): AuthenticationState?


    fun observeUserState(): LiveData<AuthenticationState>


    suspend fun getCurrentUser(): Gen8Profile?


    suspend fun getToken(): String?


    suspend fun getDeviceId(callBack: AccountErrorHandler?): String?


    suspend fun getAccountLines(): List<AccountLine>


    /**
     * accountTypes may be null, and the result is nullable, unlike getAccountLines, which always
     * returns a list.
     */
    suspend fun getAccountLinesByTypes(login: String, accountTypes: List<String>?, callback: AccountErrorHandler?): List<AccountLine>?


    suspend fun getAccountLinesByCredentials(login: String, password: String, callback: AccountErrorHandler?): List<AccountLine>?


    suspend fun getAccountData(): AccountData?


    suspend fun refreshUserRights(callback: RightsErrorHandler?, forceUserRightsRefresh: Boolean)


    suspend fun disconnect()


    suspend fun login(login: String, password: String, accountType: String, callback: PasswordErrorHandler?)


    suspend fun logout(keepCredentials: Boolean, keepHistory: Boolean)


    suspend fun activateAccount(login: String, accountType: String, callback: LoginErrorHandler?)


    suspend fun refreshAccount(callback: PasswordResetCallback?)


    suspend fun clearSession()


    /** The active account's token was refused as expired: the stored one is dropped. */
    suspend fun onActiveAccountTokenExpired()
}
