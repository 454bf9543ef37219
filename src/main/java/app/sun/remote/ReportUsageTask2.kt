/*
 * Builds a usage report from recently closed sessions stored in the local database, attaching
 * device, OS, application and network details. call() runs buildSessions, which reads closed
 * sessions and their tags through SessionDao, sends count events through the shared reporter, and
 * pulls sessions and tags of the types polls_nps and polls_redirect_to_store to the front. If the
 * session list is empty, or any step throws, call() deletes closed sessions and tags older than
 * the current time and throws ReportUsageException. All methods are marked for worker threads.
 */
package app.sun.remote

import android.content.Context
import androidx.annotation.WorkerThread
import app.database2.SessionDao
import app.device2.ApplicationRepository
import app.device2.DeviceInfoCollector
import app.device2.NetworkInfoCollector
import app.device2.OsInfo
import app.event.SunDatabaseRepository
import app.services.core.EventReporterProvider
import app.services.core.StringIds
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.internal.data.Session
import com.dalrera.android.services.core.internal.data.Tag
import com.dalrera.android.services.core.internal.data.report.ReportUsageRequest
import config.SdkConfig
import java.util.concurrent.Callable
import util.TimeUtils
import org.slf4j.LoggerFactory

/**
 * Runs as a Callable, so one call() produces one request or throws.
 */
class ReportUsageTask2(
    mDalreraApplicationSettings: SdkConfig,
    mSunDatabaseRepository: SunDatabaseRepository,
    mDeviceRepository: DeviceInfoCollector,
    mApplicationRepository: ApplicationRepository,
    networkRepository: NetworkInfoCollector
) : Callable<ReportUsageRequest> {


    private val settings = mDalreraApplicationSettings
    private val databaseRepository = mSunDatabaseRepository
    private val deviceRepository = mDeviceRepository
    private val applicationRepository = mApplicationRepository
    private val networkRepository = networkRepository

    /**
     * Signals that no report could be built, whether the list was empty or a step failed.
     */
    class ReportUsageException : Exception()

    companion object {

        private val LOG = LoggerFactory.getLogger(ReportUsageTask2::class.java)

        @WorkerThread
        private fun buildSessions(
            context: Context,
            reportUsageDao: SessionDao
        ): List<Session> {

            val sessions: MutableList<Session> = mutableListOf()

            // Query closed sessions
            var closedSessions = reportUsageDao.getRecentClosedSessions().toMutableList()

            if (!closedSessions.isEmpty()) {

                val reporter = EventReporterProvider.getReporter()

                // Report sessions count
                reporter.onEvent(
                    Event.builder()
                        .setType(context.getString(StringIds.title))
                        .setKey(context.getString(StringIds.sessionsKey))
                        .setValue(closedSessions.size.toString())
                        .setExplicitReportOnly(true)
                        .build()
                )

                // Report remaining sessions count
                if (closedSessions.size >= 10) {
                    // Reports only sessions beyond the first 10, and only when that count is
                    // positive. For example, 14 closed sessions in total gives an excess of 4.
                    val count = reportUsageDao.countClosedSessions() - 10
                    if (count>0) {
                        EventReporterProvider.getReporter().onEvent(
                            Event.builder()
                                .setType(context.getString(StringIds.title))
                                .setKey(context.getString(StringIds.excessKey))
                                .setValue(count.toString())
                                .setExplicitReportOnly(true)
                                .build()
                        )
                    }
                }
            }

            // Priority sessions are fetched only when the recent list already holds at least 10
            // sessions. Below that, every closed session is sent and nothing is reordered.
            val prioritySessions = if (closedSessions.size >= 10) {
                val sourcePrioritySessions = ArrayList<Session>()
                sourcePrioritySessions.addAll(reportUsageDao.getSessionsWithTagType("polls_nps"))
                sourcePrioritySessions.addAll(reportUsageDao.getSessionsWithTagType("polls_redirect_to_store"))
                // De-duplicates by dbId before merging. The unfiltered list is what the skip check
                // below compares against.
                mergeSessions(closedSessions, sourcePrioritySessions.distinctBy { it.dbId })
                sourcePrioritySessions
            } else {
                ArrayList<Session>()
            }

            // Counted after the merge, so it includes the sessions prepended above. For example,
            // 10 recent plus 2 new priority sessions gives 12, so 2 are dropped.
            var oldestSessionsLeft = closedSessions.size - 10

            closedSessions.forEach { session ->

                if (oldestSessionsLeft>0 && !prioritySessions.contains(session)) {
                    oldestSessionsLeft--
                    return@forEach
                }
                // Query tags for session
                val tags = reportUsageDao.getRecentTags(session.dbId).toMutableList()

                // Exactly 200 tags is taken to mean the fetch was capped. Only then are excess
                // tags counted and priority tags merged in.
                if (tags.size == 200) {
                    val count = reportUsageDao.countTags(session.dbId) - 200

                    // Report remaining tags count
                    EventReporterProvider.getReporter().onEvent(
                        Event.builder()
                            .setType(context.getString(StringIds.title))
                            .setKey(context.getString(StringIds.tagsKey))
                            .setValueScaled(count, 100)
                            .setInfo(count.toString())
                            .setExplicitReportOnly(true)
                            .build()
                    )

                    // Fetch polls_nps and polls_redirect_to_store tags
                    val priorityTags = ArrayList<Tag>()
                    priorityTags.addAll(reportUsageDao.getTagsByType(session.dbId, "polls_nps"))
                    priorityTags.addAll(reportUsageDao.getTagsByType(session.dbId, "polls_redirect_to_store"))
                    mergeTags(tags, priorityTags.distinctBy { it.dbId })
                }

                // Replaces the session's tag list with the fetched and merged one.
                session.tags = tags

                sessions.add(session)
            }

            return sessions
        }

        @WorkerThread
        private fun mergeTags(tags: MutableList<Tag>, priorityTags: List<Tag>) {

            // Add priority tags needed
            var tagsLeft = 0
            // Walking backwards and inserting each tag at index 0 keeps the priority tags in their
            // original order at the head of the list. tagsLeft counts only the tags that were
            // actually added.
            for (index in priorityTags.size-1 downTo 0) {
                val tag = priorityTags[index]
                if (!tags.contains(tag)) {
                    tags.add(0, tag)
                    tagsLeft ++
                }
            }

            // Removing least priority tags
            val iterator = tags.iterator()
            // Removes that same number of non-priority tags, starting from the front, so the list
            // returns to its original size. For example, 200 tags plus 3 added gives 203, then 3
            // are removed to get back to 200.
            while (iterator.hasNext() && tagsLeft > 0) {
                if (!priorityTags.contains(iterator.next())) {
                    iterator.remove()
                    tagsLeft --
                }
            }
        }


        @WorkerThread
        private fun mergeSessions(sessions: MutableList<Session>, prioritySessions: List<Session>) {
            // Prepends missing priority sessions in order but removes nothing, so the list can
            // grow past 10. The trimming is left to the forEach loop in buildSessions.
            for (index in prioritySessions.size-1 downTo 0) {
                val session = prioritySessions[index]
                if (!sessions.contains(session)) {
                    sessions.add(0, session)
                }
            }
        }
    }

    /**
     * Builds a request from the session list, the current device, OS, application and network
     * data, and a timestamp taken at build time.
     */
    @WorkerThread
    private fun buildRequest(
        sessionList: List<Session>,
        deviceRepository: DeviceInfoCollector,
        applicationRepository: ApplicationRepository,
        networkRepository: NetworkInfoCollector
    ): ReportUsageRequest {
        val request = ReportUsageRequest()
        request.setDevice(deviceRepository.collectDevice(true))
        request.setOs(OsInfo(settings).collectOs())
        request.setApplication(applicationRepository.collectApplication(false))
        request.setNetwork(networkRepository.collectNetwork())
        request.setSessions(sessionList)
        request.ts = TimeUtils.toTimestamp(System.currentTimeMillis())
        return request
    }

    @WorkerThread
    @Throws(ReportUsageException::class)
    override fun call(): ReportUsageRequest {

        val database = databaseRepository.database

        try {
            val sessionList = buildSessions(settings.context, database.sessionDao)
            if (sessionList.isNotEmpty()) {
                return buildRequest(sessionList, deviceRepository, applicationRepository, networkRepository)
            }
            // This throw happens inside the try, so the catch below also handles an empty list and
            // runs the cleanup.
            throw ReportUsageException()
        } catch (e: Throwable) {
            // Any failure, including an empty result, deletes closed sessions and tags from before
            // this moment. The original cause is then replaced by a fresh ReportUsageException.
            val now = System.currentTimeMillis()
            database.sessionDao.deleteClosedSessionsBefore(now)
            database.sessionDao.deleteTagsBefore(now)
            throw ReportUsageException()
        }
    }
}
