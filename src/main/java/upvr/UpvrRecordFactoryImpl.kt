/*
 * Picks and caches one record repository, npvr or rpvr, based on support flags and whether that
 * service reports it is syncing. Both services are built lazily on first access.
 * getRecordRepository returns the cached choice or probes again, and reset tears down any built
 * service and clears the cache so the next call chooses again.
 */
package upvr

import android.content.Context
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import npvr.dataservice.DaltevelNpvrV3RecordDataServiceImpl
import r7.RecordRepository
import app.config.DaltevelRpvrRecordDataServiceImpl

/**
 * Class configure the UPVR RecordDataService
 * @param context                  Application context which will be used by the UPVR datalayer
 */
class UpvrRecordFactoryImpl(context: Context,
                            private val config: UpvrRecordFactoryConfig)
    : UpvrRecordFactory {

    companion object {
        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(UpvrRecordFactoryImpl::class.java)
    }

    private val rpvrService: Lazy<DaltevelRpvrRecordDataServiceImpl> = lazy {
        DaltevelRpvrRecordDataServiceImpl(context, config.rpvrConfig, config.rpvrCallback)
    }

    private val npvrService: Lazy<DaltevelNpvrV3RecordDataServiceImpl> = lazy {
        DaltevelNpvrV3RecordDataServiceImpl(context, config.npvrConfig, config.npvrCallback)
    }

    private val npvrDataService: RecordRepository
        get() = npvrService.value

    private val rpvrDataService: RecordRepository
        get() = rpvrService.value

    private var recordDataService: RecordRepository? = null

    /**
     * NonCancellable lets teardown finish even if the calling coroutine is cancelled; the
     * isInitialized checks avoid constructing a service just to reset it.
     */
    override suspend fun reset() = withContext(NonCancellable) {
        if (npvrService.isInitialized()) {
            npvrDataService.reset()
        }
        if (rpvrService.isInitialized()) {
            rpvrDataService.reset()
        }
        recordDataService = null
    }

    override suspend fun getRecordRepository(): RecordRepository? {
        return recordDataService?.let {
            it
        } ?: run {
            // Example: npvr supported but not syncing, rpvr supported and syncing, gives rpvr; a
            // null result is not cached, so each later call probes again.
            if (config.npvrSupported && npvrDataService.isSyncing()) {
                recordDataService = npvrDataService
            } else if (config.rpvrSupported) {
                recordDataService = when (rpvrDataService.isSyncing()) {
                    true -> rpvrDataService
                    else -> null
                }
            } else {
                recordDataService = null
            }
            recordDataService
        }
    }
}
