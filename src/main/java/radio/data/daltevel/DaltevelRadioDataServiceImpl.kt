/*
 * Serves radio lists from a local Room database that is refreshed from the remote radio web
 * service once stored data is more than a day old. Every read path (fetchRadios, getRadios,
 * observeRadios) runs updateRadios first. That method checks the "radios" last-update row under a
 * mutex, fetches when the row is stale or missing, and rewrites the stored rows while keeping each
 * radio's last-listen time. Stored entities are then mapped to Radio models. reset empties both
 * tables, so the next read fetches again.
 */
package radio.data.daltevel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.room.withTransaction
import app.db.LastUpdateEntity
import app.db.RadioEntity
import app.model.Outcome
import app.radio.data.RadioRepository
import app.radio.data.RadioSourceProvider
import app.radio.model.RadioIxreVo
import com.dalrera.android.tv.radio.database.RadioDatabase
import com.dalrera.android.tv.radio.model.Radio
import com.dalrera.android.tv.radio.model.RadioStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import daltevel.radio.ws.DaltevelRadiosWsProvider
import org.slf4j.LoggerFactory

/**
 * Daltevel radio service implementation
 */
class DaltevelRadioDataServiceImpl (context: Context, config: DaltevelRadioDataServiceConfig, callback: RadioSourceProvider) : RadioRepository {

    companion object {

        private val LOG = LoggerFactory.getLogger(DaltevelRadioDataServiceImpl::class.java)
    }

    private val radioDatabase = RadioDatabase.getInstance(context)
    private val remoteSource = DaltevelRadiosWsProvider(config, callback)
    /**
     * Serializes updateRadios, so overlapping reads, such as observeRadios' background launch and
     * a fetchRadios call, cannot both fetch or interleave their delete and insert steps.
     */
    private val mutex = Mutex()

    private fun convertRadioEntities(radioEntities: List<RadioEntity>): List<Radio> {
        return radioEntities.map { toRadio(it) }
    }

    /**
     * Every radio gets the same drm and format values; only the URL comes from the stored row.
     */
    private fun toRadio(radioEntity: RadioEntity) : Radio {
        return Radio(
            id = radioEntity.id,
            name = radioEntity.name,
            logoUrl = radioEntity.logoUrl,
            stream = RadioStream(
                drm = "WIDEVINE",
                format = "dash" ,
                url = radioEntity.streamUrl
            ),
            position = radioEntity.position,
            lastListenTimestamp = radioEntity.lastListeningTimestamp
        )
    }

    /**
     * Returns null when either the logo or the stream URL is missing, and updateRadios then skips
     * that radio. The last-listen time is not set here; updateRadios copies it over afterwards.
     */
    private fun toRadioEntity(daltevelRadio: RadioIxreVo) : RadioEntity? {
        val logoUrl = daltevelRadio.logo?.url
        val streamUrl = daltevelRadio.stream?.url
        return if (logoUrl != null && streamUrl != null) {
            RadioEntity(
                id = daltevelRadio.id,
                name = daltevelRadio.name,
                logoUrl = logoUrl,
                streamUrl = streamUrl,
                position = daltevelRadio.position
            )
        } else {
            null
        }
    }

    override suspend fun reset() {
        // NonCancellable lets both deletes finish even if the caller is cancelled between them.
        withContext(NonCancellable) {
            radioDatabase.lastUpdateDao().deleteAll()
            radioDatabase.radioDao().deleteAll()
        }
    }

    override suspend fun updateLastListenTimestamp(radioId: String) {
        // An unknown id leaves the database untouched.
        radioDatabase.radioDao().findById(radioId)?.let {
            it.lastListeningTimestamp = System.currentTimeMillis()
            radioDatabase.radioDao().update(it)
        }
    }

    override suspend fun fetchRadios(): List<Radio> {
        updateRadios()
        return convertRadioEntities(radioDatabase.radioDao().getAllByLastListening())
    }

    override fun observeRadios(): LiveData<List<Radio>> {
        // The refresh runs in a new scope that is not tied to the caller, so the LiveData is
        // returned at once with the stored rows. It emits again after the refresh writes.
        CoroutineScope(Dispatchers.Default).launch {
            updateRadios()
        }
        return radioDatabase.radioDao().getAllLive().map(::convertRadioEntities)
    }

    override suspend fun getRadios(): List<Radio> {
        updateRadios()
        return convertRadioEntities(radioDatabase.radioDao().getAllOrdered())
    }

    suspend fun updateRadios(): Outcome<Boolean, Void> = mutex.withLock {

            val lastUpdateEntity = radioDatabase.lastUpdateDao().findByFeature("radios")
            // 86400000 ms is 24 hours. A refresh 23 hours ago serves the cache, and so does one
            // exactly 24 hours ago.
            if (lastUpdateEntity != null && (System.currentTimeMillis() - lastUpdateEntity.lastUpdate) <= 86400000L) {

                // cache data
                Outcome.Success(true)

            } else {
                when (val result = remoteSource.getRadios()) {
                    is Outcome.Success -> {

                        // no radio list in the response: nothing to store
                        val radios = result.value.radios ?: return@withLock Outcome.Success(true)

                        val radiosEntities = mutableListOf<RadioEntity>()
                        for (radio in radios) {
                            val radioEntity = toRadioEntity(radio)
                            radioEntity?.let {
                                radiosEntities.add(radioEntity)
                            }
                        }

                        // Previous rows are read before the transaction deletes them, so listening
                        // history can be carried over.
                        val oldRadios = radioDatabase.radioDao().getAllOrdered()

                        // A radio that is new, or whose id matches more than one old row, gets 0.
                        // A radio already stored keeps its old timestamp.
                        radiosEntities.forEach { radioEntity ->
                            val oldRadioEntity = oldRadios.singleOrNull { it.id == radioEntity.id }
                            radioEntity.lastListeningTimestamp = oldRadioEntity?.lastListeningTimestamp ?: 0L
                        }

                        // Delete, insert and the last-update write share one transaction, so a
                        // failure keeps the old list and the old refresh time.
                        radioDatabase.withTransaction {
                            radioDatabase.radioDao().deleteAll()
                            radioDatabase.radioDao().insert(*radiosEntities.toTypedArray())

                            radioDatabase.lastUpdateDao().insert(
                                LastUpdateEntity(
                                    feature = "radios",
                                    version = "",
                                    lastUpdate = System.currentTimeMillis()
                                )
                            )
                        }

                        Outcome.Success(true)
                    }
                    is Outcome.Failure -> {
                        // A failed fetch leaves the cache and its time unchanged, so the next call
                        // tries again, and callers still read the stored rows.
                        Outcome.Success(false)
                    }
                }
            }
        }
}
