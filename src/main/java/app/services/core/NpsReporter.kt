package app.services.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.event.ServicesRepository
import app.model.RatingPrompt
import app.model.Review
import app.model.SettingEntry2
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.internal.data.Polls
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The survey's link to the services core: the poll thresholds of the last init-app answer, and the
 * answers of the survey, reported as "polls_nps" (survey) or "polls_redirect_to_store" (store
 * promotion) usage events.
 */
class NpsReporter private constructor() {

    /**
     * Null until an init-app answer is stored. The activity count is the number of the open usage
     * session: session ids are never reused (AUTOINCREMENT), so it counts every usage session since
     * the install, the uploaded and deleted ones too. The answer's store threshold is the one of
     * the store redirection (its dialog opens the store page, "polls_redirect_to_store"), scenario 0.
     * When the survey and the store rating were proposed, and the survey's vote, are what [keep]
     * kept.
     */
    val polls: LiveData<RatingPrompt?>
        get() = ServicesRepository.requireInstance().sunDatabaseRepository.databaseLiveData.switchMap { db ->
            db.appInitDao.getPollsLiveData().switchMap { polls: Polls? ->
                liveData { emit(polls?.let {
                    val kept = withContext(Dispatchers.IO) { KEPT.associateWith { key -> db.appInitDao.getConfigurationValue(key) } }
                    RatingPrompt(it.nps, it.redirectToStore, activityCount = db.sessionDao.getOpenSession()?.dbId?.toInt() ?: 0, voteStoreScenario = 0,
                        npsVote = kept["npsVote"]?.toInt() ?: -1,
                        activityCountWhenVoteNpsProposed = kept["activityCountWhenVoteNpsProposed"]?.toInt() ?: -1,
                        timestampWhenVoteNpsProposed = kept["timestampWhenVoteNpsProposed"]?.toLong() ?: -1L,
                        activityCountWhenVoteStoreProposed = kept["activityCountWhenVoteStoreProposed"]?.toInt() ?: -1,
                        timestampWhenVoteStoreProposed = kept["timestampWhenVoteStoreProposed"]?.toLong() ?: -1L)
                }) }
            }
        }

    /**
     * Keeps with the polls, in the usage database's configuration under the name "polls" (which
     * an init-app answer puts back after clearing the configuration), what a reported answer of
     * the survey ("polls_nps") or of the store rating ("polls_redirect_to_store") tells: the
     * activity count and the time of its proposal, and the survey's vote (key 0, its value "vote"
     * or "vote:comment").
     */
    fun keep(event: Event) {
        val proposal = when (event.type) {
            "polls_nps" -> "Nps"
            "polls_redirect_to_store" -> "Store"
            else -> return
        }
        val now = System.currentTimeMillis()
        CoroutineScope(Dispatchers.IO).launch {
            val db = ServicesRepository.requireInstance().sunDatabaseRepository.database
            val count = db.sessionDao.getOpenSession()?.dbId?.toInt() ?: 0
            db.appInitDao.insertAll(*listOfNotNull(
                SettingEntry2("polls", "activityCountWhenVote${proposal}Proposed", count.toString()),
                SettingEntry2("polls", "timestampWhenVote${proposal}Proposed", now.toString()),
                SettingEntry2("polls", "npsVote", event.value?.substringBefore(':')).takeIf { proposal == "Nps" && event.key == "0" },
            ).toTypedArray())
        }
    }

    fun report(review: Review) {
        EventReporterProvider.getReporter().onEvent(
            Event.builder()
                .setType(if (review.kind == 0) "polls_nps" else "polls_redirect_to_store")
                .setKey(review.flavor.toString())
                .setValue(if (review.comment != null) "${review.vote}:${review.comment}" else review.vote.toString())
                .setTriggerRealtimeTagsUpload(true)
                .build()
        )
    }

    companion object {
        private val INSTANCE = NpsReporter()

        internal val KEPT = listOf("npsVote", "activityCountWhenVoteNpsProposed", "timestampWhenVoteNpsProposed",
            "activityCountWhenVoteStoreProposed", "timestampWhenVoteStoreProposed")

        @JvmStatic
        fun instance(): NpsReporter = INSTANCE
    }
}
