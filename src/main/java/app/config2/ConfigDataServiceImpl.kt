/*
 * Decides whether a subscription may use a named service, using per-service rules cached in a
 * local Room database and refreshed from a remote provider. Each consent call maps to a fixed
 * service name and goes through getServiceAccess, which first runs a refresh check, then reads and
 * deserializes the cached rules. The refresh is guarded by a mutex and runs only when no timestamp
 * exists or it is over a day old. A failed fetch leaves the old cache in place. reset clears both
 * the rules and the timestamp, so the next call fetches again.
 */
package app.config2

import android.content.Context
import androidx.room.withTransaction
import com.dalrera.android.tv.config.database.ConfigDatabase
import com.google.gson.Gson
import config.provider.ConfigWsProvider
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.access.AccessStatus
import app.access.ServiceError
import app.access2.ServiceConfigDto
import app.config3.ServiceConfig
import app.database.LastUpdateEntity
import app.database.ServiceConfigEntity
import app.model.ApiResult
import app.model.Outcome
import app.subscription.Subscription
import privacy.repository.ConsentRepository
import privacy.repository.ServiceLineSource
import org.slf4j.LoggerFactory

class ConfigDataServiceImpl(
    context: Context,
    config: ConfigDataServiceOptions,
    callback: ServiceLineSource
) : ConsentRepository {

    companion object {
        private val logger = LoggerFactory.getLogger(ConfigDataServiceImpl::class.java)
    }

    private val database = ConfigDatabase.getInstance(context)
    /**
     * Serializes refresh checks so that concurrent callers don't each fetch and write the rules.
     */
    private val mutex = Mutex()
    private val remoteSource = ConfigWsProvider(config, callback)

    private suspend fun getServiceAccess(serviceName: String, serviceLine: Subscription): Outcome<AccessStatus, ApiResult<ServiceError>> {

        val serviceConfig = getServiceConfig(serviceName)

        // Null when the service has no cached row, for example because the first fetch failed;
        // this is reported as an UNKNOWN error.
        return if (serviceConfig == null) {
            Outcome.Failure(ApiResult.WsError(ServiceError.UNKNOWN))
        } else {
            // Status alone decides the result, except for the active-like states, which are
            // checked against the rules.
            when (serviceLine.status) {
                Subscription.Status2.TERMINATED -> Outcome.Success(AccessStatus.TERMINATED)
                Subscription.Status2.SUSPENDED -> Outcome.Success(AccessStatus.SUSPENDED)
                Subscription.Status2.PENDING, Subscription.Status2.UNKNOWN -> Outcome.Success(AccessStatus.BLOCKED)
                Subscription.Status2.ACTIVE, Subscription.Status2.ACTIVATED, Subscription.Status2.PROSPECT -> {

                    // Authorized rules win: a line matching both an authorized and a blocked rule
                    // is AUTHORIZED, and one matching neither gives REDIRECTED.
                    if (serviceConfig.authorized.any { it.matches(serviceLine) }) {
                        Outcome.Success(AccessStatus.AUTHORIZED)
                    } else {
                        if (serviceConfig.blocked.find { it.matches(serviceLine) } != null) {
                            Outcome.Success(AccessStatus.BLOCKED)
                        } else {
                            Outcome.Success(AccessStatus.REDIRECTED)
                        }
                    }
                }
            }
        }
    }


    private suspend fun getServiceConfig(serviceName: String): ServiceConfig? {

        updateServiceConfig()

        return database.getServiceConfigDao().getServiceConfig(serviceName)?.let {
            Gson().fromJson(it, ServiceConfig::class.java)
        }
    }

    private suspend fun saveServiceConfig(serviceConfig: List<ServiceConfigDto>) {
        // Rows and timestamp are written in one transaction, so the timestamp is recorded only
        // together with the rules.
        database.withTransaction {
            serviceConfig.forEach {
                database.getServiceConfigDao().insert(ServiceConfigEntity(it.serviceName, Gson().toJson(it.toServiceConfig())))
            }
            database.getLastUpdateDao().insert(LastUpdateEntity("service_config", System.currentTimeMillis()))
        }
    }

    private suspend fun updateServiceConfig() {
        mutex.withLock {
            // Refresh the cached service config when it is missing or older than a day
            val lastUpdate = database.getLastUpdateDao().getByFeature("service_config")
            // 24*60*60*1000 is 86,400,000 ms; a row saved 25 hours ago gives a larger difference
            // and triggers a fetch.
            if (lastUpdate == null || System.currentTimeMillis() - lastUpdate.lastUpdate > 24 * 60 * 60 * 1000) {
                val result = remoteSource.getServiceConfig()
                // On a failed fetch nothing is written, so the timestamp stays old and the next
                // call retries.
                if (result is Outcome.Success) {
                    saveServiceConfig(result.value.services)
                }
            }
        }
    }

    override suspend fun reset() {
        // NonCancellable lets both deletes finish even if the calling coroutine is cancelled
        // midway.
        withContext(NonCancellable) {
            database.getServiceConfigDao().deleteAll()
            database.getLastUpdateDao().deleteByFeature("service_config")
        }
    }

    override suspend fun fetchServiceConsent(serviceLine: Subscription): Outcome<AccessStatus, ApiResult<ServiceError>> {
        return getServiceAccess("rentPurchase", serviceLine)
    }

    override suspend fun saveServiceConsent(serviceLine: Subscription): Outcome<AccessStatus, ApiResult<ServiceError>> {
        return getServiceAccess("tvi", serviceLine)
    }

    override suspend fun updateServiceConsent(serviceLine: Subscription): Outcome<AccessStatus, ApiResult<ServiceError>> {
        return getServiceAccess("subscribePass", serviceLine)
    }

}
