package app.auth2

import android.content.Context
import app.account.auth.AccountRepository
import app.account.db.AccountDataDao
import app.account.db.AccountLineDao
import app.account.db.LastUpdateDao
import app.account3.AuthenticationState
import app.storage3.ActiveAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class AuthenticationDataServiceImpl(
    private val context: Context,
    private val config: AuthenticationConfig,
    private val accountDao: AccountDataDao,
    private val accountRepository2: AccountLineDao,
    private val accountDao2: LastUpdateDao,
    private val coroutineScope: kotlin.Lazy<CoroutineScope>
) : AccountRepository
{
    // Runs the DAO read on the IO dispatcher so a main-thread caller is not blocked; returns null
    // when lastUpdate finds no account.
    protected suspend fun getCurrentActiveAccount(): AuthenticationState? = withContext(Dispatchers.IO) {
        getActiveAccountFromCacheOrDao()?.toV3Element()
    }

    // Always reads through getDataSource, which returns the LastUpdateDao passed in as
    // accountDao2.
    protected suspend fun getActiveAccountFromCacheOrDao(): ActiveAccount? = getDataSource().lastUpdate()

    protected fun getDataSource(): LastUpdateDao = accountDao2

    companion object

    data class CachedModel<out T>(val value: T)
}
