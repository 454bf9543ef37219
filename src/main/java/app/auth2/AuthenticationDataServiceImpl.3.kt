package app.auth2

import android.content.Context
import androidx.room.withTransaction
import app.auth2.AuthenticationDataService
import app.account.auth.DeviceException
import app.account.auth.PasswordException
import app.account.auth.SubscriptionException
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.LastUpdateDao
import app.account.db.ProfileDao
import app.account.db.UpdateHistoryDao
import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import app.profile.HeimdallUserProfilesIxreVo as UserProfile2
import app.rights.UserRightsIxreVo
import app.storage3.ActiveAccount
import app.storage3.StorageKey
import app.storage3.UpdateStatus
import app.storage3.UserTable
import authent.support.AuthentErrorMapper
import authent.ws.UserProfileMapper
import com.dalrera.android.tv.authent.database.AuthenticationDatabase
import kotlinx.coroutines.CoroutineScope
import profile.Gen8ProfileIxreVo

/**
 * Turns each web-service result into stored account data and feature status, and maps failures to
 * the exception type of its flow.
 */
open class AuthenticationDataServiceImpl(
    private val context: Context,
    private val config: AuthenticationConfig,
    private val database: AuthenticationDatabase,
    protected val authDao: AccountDataDao,
    val userRightsDao: AccountLineDao,
    private val updateHistoryDao: UpdateHistoryDao,
    private val profileDao: ProfileDao,
    private val lastUpdateDao: LastUpdateDao,
    private val coroutineScope: Lazy<CoroutineScope>,
) : AuthenticationDataService {

    private var initialized: Boolean = false

    private var activeAccountCache: CachedModel<ActiveAccount>? = null

    /**
     * Wrapping the nullable value lets a cached "no active account" be told apart from a null
     * activeAccountCache, which means nothing is cached yet.
     */
    data class CachedModel<T>(
        val value: T?,
    )

    //region Gen8 profiles handler
    private suspend fun handleGen8ProfilesDataResult(
        gen8ProfilesDataResult: Outcome<List<Gen8ProfileIxreVo>, ApiResult<AppError>>,
        login: String,
        token: String
    ): Outcome<Unit, PasswordException> {
        return when (gen8ProfilesDataResult) {
            is Outcome.Success -> {
                val profiles = gen8ProfilesDataResult.value
                // The status is recorded before the transaction below, so it is already set when
                // the profile writes run.
                saveFeatureStatus(login, StorageKey.Gen8Profiles, "v2", UpdateStatus.Success)

                // keep the active profile if it is still listed, else fall back to the first one
                var profileId: String? = getActiveGen8ProfileFromCacheOrDao(login)?.id
                if (profileId == null || profiles.none { it.profileId == profileId }) {
                    profileId = profiles.firstOrNull()?.profileId
                }

                // The stored Gen8 profiles, the profile rows and the active-profile choice are
                // committed together, so a failure inside leaves none of them changed.
                database.withTransaction {
                    authDao.saveAccountData(
                        login,
                        UserTable.Gen8Profiles,
                        Gen8ProfilesMapper.buildProfiles(profiles)
                    )

                    profileDao.addOrUpdateProfiles(Gen8ProfilesMapper.buildProfilesV2(profiles))

                    profileDao.updateActiveProfile(login, profileId!!)
                }

                Outcome.Success(Unit)
            }
            is Outcome.Failure -> {
                saveFeatureStatus(login, StorageKey.Gen8Profiles, "v2", UpdateStatus.Failure)

                // Credentials are stored only when the error carries TOKEN_EXPIRED, and the same
                // PasswordException is returned either way.
                return when {
                    AuthentErrorMapper.matchesInternalCode(
                        gen8ProfilesDataResult.error,
                        "TOKEN_EXPIRED"
                    ) -> {
                        storeCredentials(login, token)
                        Outcome.Failure(PasswordException(gen8ProfilesDataResult.error.exception))
                    }
                    else -> Outcome.Failure(PasswordException(gen8ProfilesDataResult.error.exception))
                }
            }
        }
    }
    //endregion

    //region HeimdallUserProfiles handler
    private suspend fun handleHeimdallUserProfilesDataResult(
        heimdallUserProfilesDataResult: Outcome<UserProfile2, ApiResult<AppError>>,
        login: String,
        token: String
    ): Outcome<Unit, SubscriptionException> {
        return when (heimdallUserProfilesDataResult) {
            is Outcome.Success -> {
                val accountLines = UserProfileMapper.buildAccounts(login, heimdallUserProfilesDataResult.value)

                // The feature status, profile map and account lines commit or roll back as one
                // unit, and checkFeature sees them inside that same transaction.
                database.withTransaction {
                    updateFeature(
                        login,
                        StorageKey.UserProfile,
                        "v2",
                        UpdateStatus.Success
                    )

                    authDao.saveAccountData(
                        login,
                        UserTable.UserProfile,
                        UserProfileMapper.toProfileMap(heimdallUserProfilesDataResult.value)
                    )

                    userRightsDao.saveAccountLines(login, accountLines)

                    checkFeature(login, "user_profiles")
                }

                // This runs only after the transaction has committed, so the in-memory profiles
                // never get ahead of the database.
                val accountLinesUi = toAccountLines(accountLines)
                updateAccountProfiles(login, accountLinesUi, heimdallUserProfilesDataResult.value)

                Outcome.Success(Unit)
            }
            is Outcome.Failure -> {
                // On failure only the status is written, and any earlier profile data stays as it
                // was.
                saveFeatureStatus(login, StorageKey.UserProfile, "v2", UpdateStatus.Failure)

                // Credentials are stored only when the error carries TOKEN_EXPIRED, and the same
                // SubscriptionException is returned either way.
                return when {
                    AuthentErrorMapper.matchesInternalCode(
                        heimdallUserProfilesDataResult.error,
                        "TOKEN_EXPIRED"
                    ) -> {
                        storeCredentials(login, token)
                        Outcome.Failure(SubscriptionException(heimdallUserProfilesDataResult.error.exception))
                    }
                    else -> Outcome.Failure(SubscriptionException(heimdallUserProfilesDataResult.error.exception))
                }
            }
        }
    }
    //endregion

    //region DaltevelUserRights handler
    private suspend fun handleDaltevelUserRightsDataResult(
        daltevelUserRightsDataResult: Outcome<UserRightsIxreVo, ApiResult<AppError>>,
        login: String,
        token: String
    ): Outcome<Unit, DeviceException> {
        return when (daltevelUserRightsDataResult) {
            is Outcome.Success -> {
                val userRights: Map<String, String> = UserProfileMapper.toRightsMap(daltevelUserRightsDataResult.value)

                // The status, rights map and feature check share one transaction, so a partial
                // write is rolled back.
                database.withTransaction {
                    updateFeature(
                        login,
                        StorageKey.UserRights,
                        "v4",
                        UpdateStatus.Success
                    )

                    authDao.saveAccountData(login, UserTable.UserRights, userRights)

                    checkFeature(login, "user_rights")
                }

                // The in-memory rights are pushed only after the commit, and they are not reached
                // if the transaction throws.
                updateUserRights(userRights)

                Outcome.Success(Unit)
            }
            is Outcome.Failure -> {
                saveFeatureStatus(login, StorageKey.UserRights, "v4", UpdateStatus.Failure)

                // Credentials are stored only when the error carries TOKEN_EXPIRED, and the same
                // DeviceException is returned either way.
                return when {
                    AuthentErrorMapper.matchesInternalCode(
                        daltevelUserRightsDataResult.error,
                        "TOKEN_EXPIRED"
                    ) -> {
                        storeCredentials(login, token)
                        Outcome.Failure(DeviceException(daltevelUserRightsDataResult.error.exception))
                    }
                    else -> Outcome.Failure(DeviceException(daltevelUserRightsDataResult.error.exception))
                }
            }
        }
    }
    //endregion

    companion object
}
