package app.auth2

import android.content.Context
import app.account.auth.AccountRepository
import app.account.auth.AddAccountCallback
import app.account.auth.AddAndActivateAccountCallback
import app.account.auth.CredentialEntryError
import app.account.auth.CredentialStoreError
import app.account.auth.SecureStoreError
import app.account.auth.SyncAccountCallback
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.LastUpdateDao
import app.account.db.ProfileDao
import app.account.db.UpdateHistoryDao
import app.profile.HeimdallUserProfilesIxreVo as UserProfile2
import app.storage3.LastUpdate
import app.storage3.StorageKey
import app.storage3.Token
import app.storage3.UpdateHistory
import app.storage3.UpdateStatus
import com.dalrera.android.tv.authent.model.AccountLine
import credentials.CredentialStore
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import securestore.SecureStoreManager

/**
 * Authentication Data Service Implementation
 */
internal open class AuthenticationDataServiceImpl(
        private val context: Context,
        private val config: AuthenticationConfig,
        private val accountDao: AccountDataDao,
        private val accountLineDao: AccountLineDao,
        private val updateHistoryDao: UpdateHistoryDao,
        private val profileDao: ProfileDao,
        private val lastUpdateDao: LastUpdateDao,
        private val wsFlowLazy: Lazy<WsFlow>) : AccountRepository {

    data class CachedModel<T>(
            val value: T
    )

    companion object

    private var initialized = false

    private lateinit var tokenCache: HashMap<String, Token>
    private lateinit var lastUpdateStamps: HashMap<String, Long>

    /**
     * Records the current time as the last update of this feature for this login.
     */
    private suspend fun refreshFeatureToken(login: String, feature: String) {
        val refreshToken = LastUpdate(login, feature, System.currentTimeMillis())
        lastUpdateDao.insert(refreshToken)
        // The key is the login followed directly by the feature name. It takes the same
        // millisecond value as the row just inserted, so memory and database agree. If the insert
        // throws, the map is left unchanged.
        lastUpdateStamps[login + feature] = refreshToken.updateMs
    }

    private suspend fun syncActiveAccountData(callback: SyncAccountCallback, forceUserRights: Boolean) {
        withContext(Dispatchers.IO) {
            val account = loadActiveAccount()
            // With no active account, only onNoActiveAccount is called and no token is fetched.
            if (account == null) {
                callback.onNoActiveAccount()
                return@withContext
            }
            if (forceUserRights) {
                // The stamp is reset before the token fetch, so the fetch runs with it cleared.
                resetLastUpdateStamp(account.login, "user_rights")
            }
            // When fetchToken returns null, the sync ends and nothing is stored.
            val token = fetchToken(account.login, account.accountType, callback) ?: return@withContext
            storeToken(account.login, token)
        }
    }

    open suspend fun addAccount(login: String, password: String, accountType: String, callback: AddAccountCallback) {
        withContext(Dispatchers.IO) {
            try {
                val store = SecureStoreManager.getInstance().getStore(accountType)
                // An EntryException from getEntry or setPassword falls back to creating the entry,
                // so the outer EntryException handler only sees one thrown by addEntry.
                try {
                    val credentialStore = store.credentialStore()
                    // Any token held for this login is dropped, persisted and cached, before the
                    // password changes. If setPassword then fails, the token stays gone.
                    tokenDao.deleteByLogin(login)
                    tokenCache.remove(login)
                    credentialStore.setPassword(credentialStore.getEntry(login), password)
                    callback.onSuccess()
                } catch (e: CredentialStore.EntryException) {
                    // No usable entry for this login: create it instead
                    store.credentialStore().addEntry(login, password)
                    callback.onSuccess()
                }
            } catch (e: SecureStoreManager.ManagerException) {
                callback.onSecureStoreError(SecureStoreError(e))
            } catch (e: CredentialStore.StoreException) {
                callback.onCredentialStoreError(CredentialStoreError(e))
            } catch (e: CredentialStore.EntryException) {
                callback.onCredentialEntryError(CredentialEntryError(e))
            }
        }
    }

    override suspend fun addAndActivateAccount(login: String, password: String, accountType: String, callback: AddAndActivateAccountCallback) {
        withContext(Dispatchers.IO) {
            val activationCallback = ActivationCallback(callback)
            val addCallback = AddThenActivateCallback(callback, this@AuthenticationDataServiceImpl, login, accountType, activationCallback)
            // Success or failure is reported to addCallback, not straight to the caller's
            // callback.
            addAccount(login, password, accountType, addCallback)
        }
    }

    private suspend fun saveFeatureStatus(login: String, feature: StorageKey, featureVersion: String, status: UpdateStatus) {
        val updateStates = UpdateHistory(
                login = login,
                feature = feature.dbValue,
                featureVersion = featureVersion,
                status = status.dbValue,
                timestamp = System.currentTimeMillis())
        updateHistoryDao.insert(updateStates)
    }

    private suspend fun updateAccountProfiles(login: String, accountLines: List<AccountLine>, userProfilesIxreVo: UserProfile2) {
        withContext(Dispatchers.IO, SunKpiHeimdallProfilesTracker(login, accountLines, this, userProfilesIxreVo))
    }

    private suspend fun updateUserRights(userRights: Map<String, String?>) =
        withContext(Dispatchers.IO, SunKpiDaltevelUserRightsTracker(userRights, this))
}
