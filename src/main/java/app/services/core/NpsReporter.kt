package app.services.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import app.event.ServicesRepository
import app.model.RatingPrompt
import app.model.Review
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.internal.data.Polls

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
     */
    val polls: LiveData<RatingPrompt?>
        get() = ServicesRepository.requireInstance().sunDatabaseRepository.databaseLiveData.switchMap { db ->
            db.sessionDao.getPollsLiveData().switchMap { polls: Polls? ->
                liveData { emit(polls?.let { RatingPrompt(it.nps, it.redirectToStore, activityCount = db.wsResultDao.getOpenSession()?.dbId?.toInt() ?: 0, voteStoreScenario = 0) }) }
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

        @JvmStatic
        fun instance(): NpsReporter = INSTANCE
    }
}
