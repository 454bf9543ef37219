/*
 * Keeps a local SQLite program guide current and answers program queries from it. updateEpg
 * decides whether an update is needed. If it is, it checks again under a mutex, fetches the remote
 * version, and compares it with the JSON copy saved in preferences. When they differ, it
 * downloads, unzips and installs a new database. Two LiveUpdateStatus records share one DAO and
 * track the version fetch and the database download separately. Each query method first calls
 * updateEpg, then reads rows from the provider and maps them to Program using the stored version's
 * image URL.
 */
package app.epg.service

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.dalrera.android.tv.live.R
import com.dalrera.android.tv.live.database.LiveDatabase
import com.dalrera.android.tv.live.model.Program
import com.google.gson.Gson
import config.SingletonProvider
import app.analytics.EventLogger
import app.epg.sqlite.EpgSQLiteDatabaseProvider
import app.livedata.setIfChanged
import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import app.repository3.ProgramRepository
import app.repository3.SessionRepository
import okhttp3.ResponseBody
import epg.EpgFileTools
import epg.LiveUpdateStatus
import epg.version.EpgVersion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import live.epg.LiveEpgWsProvider
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.InterruptedIOException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * When doUpdateDuringInit is true, construction starts an unforced update on the IO dispatcher, so
 * callers need not trigger the first download themselves.
 */
class LiveEpgDataServiceImpl(
    private val context: Context,
    config: LiveDataServiceConfig,
    private val callback: SessionRepository,
    doUpdateDuringInit: Boolean = true
) : ProgramRepository {

    private val database = LiveDatabase.getInstance(context)

    private val remoteDataSource = LiveEpgWsProvider(config, callback)
    private val guideFilters = MutableLiveData<List<String>>()

    /**
     * Built on first use, with the remote source's CDN URL, so creating the service does not touch
     * the database file.
     */
    private val epgSQLiteDatabaseProvider: EpgSQLiteDatabaseProvider by lazy {
        EpgSQLiteDatabaseProvider(
            context,
            callback,
            remoteDataSource.cdnUrl
        )
    }
    /**
     * Status of the version web-service call, stored under its own tag with the configured failure
     * validity.
     */
    private val epgVersionPref = LiveUpdateStatus(
        database.lastUpdateDao(),
        TAG_EPG_VERSION,
        config.failureDurationValidity
    )
    /**
     * Status of the database download and build, kept apart from the version status so each step
     * can be marked in progress, failed or done on its own.
     */
    private val epgDatabasePref = LiveUpdateStatus(
        database.lastUpdateDao(),
        TAG_EPG_DATABASE,
        config.failureDurationValidity
    )

    /**
     * Fallback list published by getGuideFilters when the database yields no categories.
     */
    private val defaultGuideFilters =
        context.resources.getStringArray(R.array.epg_default_guide_filters)


    private val programs = MutableLiveData<List<Program>>()
    init {
        if (doUpdateDuringInit) {
            CoroutineScope(Dispatchers.IO).launch {
                updateEpg(false)
            }
        }
    }
    private val updateMutex = Mutex()
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(LiveEpgDataServiceImpl::class.java)

        private const val TAG_EPG_VERSION = "epg_version"
        private const val TAG_EPG_DATABASE = "epg_database"
        private const val PREF_CATEGORY = "dalrera_live_epg"
        private const val PREF_EPG_VERSION = "pks.epg"
    }

    /**
     * Returns the version saved after the last successful database build, parsed from JSON with
     * Gson. Returns null when nothing was saved, for example before the first build or after reset
     * clears the preference category.
     */
    private fun getStoredEpgVersion(): EpgVersion? {
        val gson = Gson()

        val epgVersionValue =
            SingletonProvider.getService(context)
                .getPlainString(PREF_CATEGORY, PREF_EPG_VERSION, null)
        return if (epgVersionValue != null) {
            gson.fromJson(
                epgVersionValue,
                EpgVersion::class.java
            )
        } else {
            null
        }
    }
    
    /**
     * Marks the version fetch in progress, then records the outcome. An incomplete payload is
     * recorded as updated without the flag and returns an "invalid_data" failure. A complete
     * payload records a success and builds an EpgVersion; the two !! assertions throw if either
     * field is null. A network failure passes a flag that is true only for UnknownHostException.
     */
    private suspend fun getEpgVersion(): Outcome<EpgVersion, ApiResult<AppError>> {
        epgVersionPref.markInProgress()
        return when (val version = remoteDataSource.getEpgVersion()) {
            is Outcome.Success -> {
                val ewm = version.value
                if (!ewm.isComplete) {
                    epgVersionPref.markUpdated()
                    Outcome.Failure(ApiResult.AppError(AppError.MessageError("invalid_data")))
                } else {
                    epgVersionPref.recordUpdate()
                    Outcome.Success(EpgVersion(ewm.dbVersion!!, ewm.url!!, ewm.urlImage))
                }
            }
            is Outcome.Failure -> {
                epgVersionPref.markUpdated(version.error.exception is UnknownHostException)
                Outcome.Failure(version.error)
            }
        }
    }

    /**
     * Returns true when no last-update row exists or the database file is missing, but only if the
     * last attempt was more than 60000 ms ago. Otherwise it returns true only when the status is
     * forced and that same minute has passed. Example: file missing and last attempt 30 s ago
     * gives 30000 > 60000 false, and the forced branch is false too, so the result is false.
     */
    private suspend fun isEpgDatabaseUpdateRequired(): Boolean {
        val lastUpdate = database.lastUpdateDao().getLastUpdate(TAG_EPG_DATABASE)
        if (lastUpdate == null && epgDatabasePref.getDurationSinceLastWsAttemptMs() > 60000L) {
            return true
        }
        if (epgSQLiteDatabaseProvider.hasDatabaseFile().not() && epgDatabasePref.getDurationSinceLastWsAttemptMs() > 60000L) {
            return true
        }

        return if (epgDatabasePref.isForced()) {
            epgDatabasePref.getDurationSinceLastWsAttemptMs() > 60000
        } else {
            false
        }
    }

    /**
     * A forced update wins outright, then the version status is asked, then the database
     * conditions.
     */
    private suspend fun isEpgUpdateRequired(forceUpdate: Boolean): Boolean {
        return if (forceUpdate) {
            true
        } else if (epgVersionPref.isWsUpdateRequired()) {
            true
        } else {
            isEpgDatabaseUpdateRequired()
        }
    }

    /**
     * Writes the body to disk and unzips it, then builds the database from the result. If
     * unzipping yields null or the build fails, the download status is marked updated and a
     * WsError failure is returned.
     */
    private suspend fun createRoomDataBaseFromFile(
        responseBody: ResponseBody,
        epgVersion: EpgVersion
    ): Outcome<Unit, ApiResult<AppError>> {
        val gson = Gson()
        val epgDb =
            EpgFileTools
                .writeResponseBodyToDiskAndUnzip(
                    context,
                    responseBody,
                    callback.getReportObserver()
                )
        var dbCreated = false
        if (epgDb != null) {
            // The version URL is attached to the event so the log shows which file was used.
            val bundle = Bundle()
            bundle.putString("url", epgVersion.url)
            EventLogger.logEventOfType(
                callback.getReportObserver(),
                "data_${remoteDataSource.cdnUrl}_epg_version_v1",
                "file",
                bundle = bundle
            )
            dbCreated = epgSQLiteDatabaseProvider.createFromFile(epgDb)
            // Refreshes the published guide filters from the new database in a separate coroutine.
            getGuideFilters()
        }
        if (!dbCreated) {

            epgDatabasePref.markUpdated()
            return Outcome.Failure(ApiResult.WsError(AppError.MessageError("createRoomDataBaseFromFile() - failed")))
        }
        // The version is saved only after the database is built. After a failed build the old
        // stored version remains, so the next run still sees a mismatch and downloads again.
        SingletonProvider.getService(context)
            .putString(PREF_CATEGORY, PREF_EPG_VERSION, gson.toJson(epgVersion))
        epgDatabasePref.recordUpdate()
        return Outcome.Success(Unit)
    }

    /**
     * Marks the download in progress before the request. On failure the flag is true for
     * interrupted I/O, such as timeouts, and for unresolved hosts.
     */
    private suspend fun downloadEpgDBFile(
        epgVersion: EpgVersion
    ): Outcome<Unit, ApiResult<AppError>> {
        epgDatabasePref.markInProgress()
        return when (val result = remoteDataSource.downloadDb(epgVersion.url)) {
            is Outcome.Success -> createRoomDataBaseFromFile(result.value, epgVersion)
            is Outcome.Failure -> {
                epgDatabasePref.markUpdated(
                    result.error.exception is InterruptedIOException
                            || result.error.exception is UnknownHostException
                )
                Outcome.Failure(result.error)
            }
        }
    }

    /**
     * Returns the LiveData at once; the list arrives later from a background coroutine. That
     * coroutine first runs an update, then reads the categories, using the defaults when the list
     * is empty. setIfChanged keeps observers from being notified with an identical list.
     */
    fun getGuideFilters():LiveData<List<String>>{
        CoroutineScope(Dispatchers.IO).launch {
            updateEpg()
            val dGenderNames = epgSQLiteDatabaseProvider.getAllCategories()

            guideFilters.setIfChanged(if (dGenderNames.isEmpty()) defaultGuideFilters.toList() else dGenderNames)
        }
        return guideFilters
    }

    /**
     * NonCancellable makes sure all four steps finish even if the caller is cancelled. This avoids
     * leaving a stored version that points at a deleted database. Afterwards getStoredEpgVersion
     * returns null, so the next update downloads again.
     */
    suspend fun reset() {
        withContext(NonCancellable) {
            SingletonProvider.getService(context)
                .clearAll(PREF_CATEGORY, true)
            epgVersionPref.reset()
            epgDatabasePref.reset()
            epgSQLiteDatabaseProvider.deleteDatabase()
        }
    }

    /**
     * Download is skipped only when all five conditions hold: a stored version exists, dbVersion
     * and url match, the update is not forced, and the file exists. Example: same dbVersion and
     * url but the file was deleted, so the download runs.
     */
    private suspend fun updateEpgInner(forceUpdate: Boolean): Outcome<Unit, ApiResult<AppError>> {
        return when (val result = getEpgVersion()) {
            is Outcome.Success -> {
                val epgVersion1 = result.value
                val storedEpgVersion = getStoredEpgVersion()
                if (storedEpgVersion != null
                    && epgVersion1.dbVersion == storedEpgVersion.dbVersion &&
                    epgVersion1.url == storedEpgVersion.url && !forceUpdate && epgSQLiteDatabaseProvider.hasDatabaseFile()
                ) {
                    Outcome.Success(Unit)
                } else {
                    downloadEpgDBFile(epgVersion1)
                }
            }
            is Outcome.Failure -> Outcome.Failure(result.error)
        }
    }

    override suspend fun updateEpg(forceUpdate: Boolean): Outcome<Unit, ApiResult<AppError>> =
        withContext(Dispatchers.IO) {
            // Fast path without the lock. If no update is needed but a download is in progress,
            // the call still goes to the lock so it waits for that download to finish.
            return@withContext if (!isEpgUpdateRequired(forceUpdate) && !epgDatabasePref.isInProgress()) {
                Outcome.Success(Unit)
            } else {
                try {
                    updateMutex.withLock {
                        // Checked again under the lock: a concurrent caller may already have updated the EPG
                        if (isEpgUpdateRequired(forceUpdate)) {
                            // Once an update starts it runs to the end despite cancellation, so a
                            // half-written database or status is not left behind.
                            withContext(NonCancellable) {
                                updateEpgInner(forceUpdate)
                            }
                        } else {
                            Outcome.Success(Unit)
                        }
                    }
                } catch (e: Exception) {
                    if (e !is CancellationException) {
                        EventLogger.logError(
                            callback.getReportObserver(),
                            context.getString(R.string.live_event_epg_exception),
                            t = e
                        )
                    }
                    Outcome.Failure(ApiResult.AppError(AppError.MessageError("exception")))
                }
            }
        }

    /**
     * Time of the last successful database update, or null if none was recorded.
     */
    override suspend fun getLastUpdateTime(): Long? {
        return database.lastUpdateDao().getLastUpdate(TAG_EPG_DATABASE)?.lastUpdate
    }

    override fun observeLastUpdateTime(): LiveData<Long?> {
        return database.lastUpdateDao().observeLastUpdate(TAG_EPG_DATABASE).map { it?.lastUpdate }
    }

    /**
     * The update result is not checked, so the query runs against whatever database is present.
     * Image URLs use the stored version's urlImage, or null when no version is saved.
     */
    override suspend fun getProgramsAround(
        channelEpgId: String,
        dateMs: Long,
        programsBeforeCount: Int,
        programsAfterCount: Int
    ): List<Program> {
        return withContext(Dispatchers.IO) {
            updateEpg().run {
                val gepg = getStoredEpgVersion()
                epgSQLiteDatabaseProvider.getProgramsWithPreviousAndNext(
                    channelEpgId,
                    dateMs,
                    programsBeforeCount,
                    programsAfterCount
                ).map {
                    it.toProgram(gepg?.urlImage)
                }
            }
        }
    }

    override suspend fun getProgramsBetween(
        channelEpgId: String,
        startDateMs: Long,
        endDateMs: Long
    ): List<Program> {
        return withContext(Dispatchers.IO) {
            updateEpg()
            val gepg = getStoredEpgVersion()
            epgSQLiteDatabaseProvider.getProgramsBetweenDates(
                channelEpgId,
                startDateMs,
                endDateMs
            ).map {
                it.toProgram(gepg?.urlImage)
            }
        }
    }

    /**
     * Same update-then-query path as getProgramsAround, but it uses the provider's prime-time
     * query.
     */
    override suspend fun getProgramsAroundLocal(
        channelEpgId: String,
        dateMs: Long,
        programsBeforeCount: Int,
        programsAfterCount: Int
    ): List<Program> {
        return withContext(Dispatchers.IO) {
            updateEpg().run {
                val gepg = getStoredEpgVersion()
                epgSQLiteDatabaseProvider.getPrimeTime1ProgramsWithPreviousAndNext(
                    channelEpgId,
                    dateMs,
                    programsBeforeCount,
                    programsAfterCount
                ).map {
                    it.toProgram(gepg?.urlImage)
                }
            }
        }
    }

    override suspend fun getProgramAt(channelEpgId: String, dateMs: Long): Program? {
        return withContext(Dispatchers.IO) {
            updateEpg().run {
                val gepg = getStoredEpgVersion()
                epgSQLiteDatabaseProvider.getProgramAtDate(channelEpgId, dateMs)?.toProgram(gepg?.urlImage)
            }
        }
    }

    /**
     * Updating is optional here, and "now" is the device clock.
     */
    override suspend fun getNowProgram(
        channelEpgId: String,
        checkIfEpgUpToDate: Boolean
    ):Program? {
        return withContext(Dispatchers.IO) {
            if (checkIfEpgUpToDate) updateEpg()
            val gepg = getStoredEpgVersion()
            epgSQLiteDatabaseProvider.getProgramAtDate(channelEpgId, System.currentTimeMillis())?.toProgram(gepg?.urlImage)
        }
    }

    /**
     * Looks up programs matching both the plurimedia id and the channel, after the usual update
     * attempt.
     */
    override suspend fun getProgramsByPlurimediaId(
        plurimediaId: String,
        channelEpgId: String
    ): List<Program> {
        return withContext(Dispatchers.IO) {
            updateEpg().run {
                val gepg = getStoredEpgVersion()
                epgSQLiteDatabaseProvider.getProgramsByPlurimediaIdAndChannelEpgId(plurimediaId, channelEpgId)
                    .map {
                        it.toProgram(gepg?.urlImage)
                    }
            }
        }
    }
}
