/*
 * Fetches and sends privacy consent data for a session on the network executor and reports each
 * result through a LiveData. getPrivacyForParcours reads a stored timestamp and calls fetchRemote,
 * which runs a GetPrivacyTask, only once the configured delay has passed since that timestamp;
 * release writes the current time as that timestamp. getPrivacy counts the answers, logs an event
 * and hands them to sendAnswers, which runs a SetPrivacyTask. Outside the USER gel type, fetchTask
 * and setTask act as one-shot guards taken under the instance lock and cleared by refresh or
 * reset. Every stored value sits under a prefix derived from RepositoryType, so the two types keep
 * separate data.
 */
package privacy.consent

import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.services.common.api.data.Event
import config.SdkConfig
import config.SingletonProvider
import config.api.RemoteConfig
import config.api.ReportObserver
import dalrera.privacy.ConsentStrings
import dalrera.privacy.PrivacyConfiguration
import dalrera.privacy.PrivacyManager
import okhttp3.OkHttpClient
import privacy.PrivacySessionService
import privacy.model.PrivacyConsentConfig
import privacy.model.PrivacyDataAnswer
import privacy.model.PrivacyParcours
import privacy.model.PrivacySession
import privacy.model.ServiceError
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class PrivacyRepository(
  private val dalreraPrivacy: PrivacyManager,
  private val repositoryType: RepositoryType,
  private val configurationRepository: RemoteConfig
) : PrivacySessionService {

  /**
   * The lowercased constant name becomes the storage namespace for every read, write and clear in
   * this repository.
   */
  enum class RepositoryType {
    PRIVACY, LOCAL_CONSENT
  }

  private val applicationSettings: SdkConfig = dalreraPrivacy.settings
  private val okHttpClient: OkHttpClient = dalreraPrivacy.okHttpClient
  private val eventRepository: ReportObserver = dalreraPrivacy.eventRepository
  /**
   * For example, PRIVACY gives "privacy" and LOCAL_CONSENT gives "local_consent".
   */
  private val prefix: String = repositoryType.name.lowercase(Locale.ROOT)


  /**
   * Set by the first non-USER fetch or send; while it is non-null, later calls in that mode are
   * refused until refresh clears it.
   */
  private var fetchTask: GetPrivacyTask? = null
  private var setTask: SetPrivacyTask? = null

  /**
   * Without a user id all sessions share "last_date"; for identifiant "42" the key is
   * "last_date_42".
   */
  private fun lastDateKey(userId: String?): String {
    return if (userId == null) {
      "last_date"
    } else {
      "last_date_$userId"
    }
  }

  private fun minutesToMillis(durationInMinute: Long): Long {
    return TimeUnit.MINUTES.toMillis(durationInMinute)
  }


  /**
   * Uses the session identifiant only in USER gel mode, so in other modes every session shares one
   * timestamp; an absent value reads as 0, which makes the delay count as elapsed.
   */
  private fun readLastDate(privacySession: PrivacySession?): Long {
    var userId: String? = null
    if (privacySession != null &&
      PrivacyManager.getInstance().privacyConfiguration.gelType === PrivacyConfiguration.GelType.USER
    ) {
      userId = privacySession.identifiant
    }
    return SingletonProvider.getService(applicationSettings.context)
      .getLong(prefix, lastDateKey(userId), 0)
  }

  private fun isDelayElapsed(
    lastDate: Long,
    currentDate: Long,
    durationInMillis: Long
  ): Boolean {
    // With lastDate 0 and a 30-minute duration (1,800,000 ms), any current time of at least
    // 1,800,000 returns true; a duration of 0 returns true unless lastDate lies in the future.
    return currentDate - lastDate >= durationInMillis
  }

  /**
   * Must pick the key exactly as readLastDate does, otherwise release would write a timestamp that
   * the delay check never reads.
   */
  private fun storeLastDate(privacySession: PrivacySession?, date: Long) {
    var userId: String? = null
    if (privacySession != null &&
      PrivacyManager.getInstance().privacyConfiguration.gelType === PrivacyConfiguration.GelType.USER
    ) {
      userId = privacySession.identifiant
    }
    SingletonProvider.getService(applicationSettings.context)
      .putLong(prefix, lastDateKey(userId), date)
  }

  /**
   * Retrieve data from backend for the given parcours
   *
   * @param parcours [PrivacyParcours] associated backend configuration
   * @return [Outcome] holding the retrieved [PrivacyConsentConfig]
   */
  @WorkerThread
  private fun fetchRemote(
    privacySession: PrivacySession,
    parcours: PrivacyParcours?
  ): Outcome<PrivacyConsentConfig, ApiResult<ServiceError>> {
    val privacyConfiguration = PrivacyManager.getInstance().privacyConfiguration
    // USER mode builds and runs a fresh task on every call, bypassing the fetchTask guard.
    if (privacyConfiguration.gelType === PrivacyConfiguration.GelType.USER) {
      return GetPrivacyTask(
        applicationSettings.context, okHttpClient,
        eventRepository, privacySession, privacyConfiguration,
        dalreraPrivacy.privacyDataServiceCallback, parcours
      ).call()
    }
    var alreadyFetching = false
    var task: GetPrivacyTask? = null
    // The check and the assignment happen under one lock, so only one caller can install the task;
    // the network call itself runs after the lock is released.
    synchronized(this) {
      alreadyFetching = fetchTask != null
      if (!alreadyFetching) {
        fetchTask = GetPrivacyTask(
          applicationSettings.context,
          okHttpClient,
          eventRepository,
          privacySession,
          privacyConfiguration,
          dalreraPrivacy.privacyDataServiceCallback,
          parcours
        )
        task = fetchTask
      }
    }
    return if (!alreadyFetching) {
      // Non-null here, because task is assigned in the same branch that leaves alreadyFetching
      // false.
      task!!.call()
    } else {
      // The refusal is returned as an app error, so getPrivacyForParcours treats it as a failure
      // and posts null.
      val serviceError: ServiceError = ServiceError.DefaultError("already_fetching")
      Outcome.Failure(ApiResult.AppError(serviceError))
    }
  }

  /**
   * Send the answers to the backend
   *
   * @param answers see [getPrivacy]
   */
  @WorkerThread
  @Throws(Exception::class)
  private fun sendAnswers(
    privacySession: PrivacySession, answers: PrivacyDataAnswer
  ): PrivacyConsentConfig? {
    val privacyConfiguration = PrivacyManager.getInstance().privacyConfiguration
    // USER mode sends with a fresh task each time, bypassing the setTask guard.
    if (privacyConfiguration.gelType === PrivacyConfiguration.GelType.USER) {
      return SetPrivacyTask(
        applicationSettings.context, okHttpClient,
        eventRepository, privacyConfiguration, privacySession,
        dalreraPrivacy.privacyDataServiceCallback, answers
      ).call()
    }
    var alreadySetting = false
    var task: SetPrivacyTask? = null
    synchronized(this) {
      alreadySetting = setTask != null
      if (!alreadySetting) {
        setTask = SetPrivacyTask(
          applicationSettings.context, okHttpClient,
          eventRepository, privacyConfiguration, privacySession,
          dalreraPrivacy.privacyDataServiceCallback, answers
        )
        task = setTask
      }
    }
    // Returns null without sending when a send guard is already installed; exceptions from the
    // task propagate to the caller.
    return if (!alreadySetting) {
      task!!.call()
    } else null
  }


  /**
   * Store the current time as the last request date
   */
  @AnyThread
  override fun release(privacySession: PrivacySession) {
    storeLastDate(privacySession, System.currentTimeMillis())
  }

  @UiThread
  override fun getPrivacyForParcours(
    privacySession: PrivacySession,
    parcours: PrivacyParcours?,
    delayBetweenWsCallsInMinute: Long?
  ): LiveData<PrivacyConsentConfig?> {
    val liveData = MutableLiveData<PrivacyConsentConfig?>()
    // Runs on the network executor, and each branch posts one value: the fetched config, or null
    // when the user is disabled, the delay has not elapsed, or the fetch failed.
    val task = Callable<Void?> {
      if (hasSession(privacySession)) {
        // On convertit la valeur en Long en toute sécurité
        val privacyDelayRequestMin =
          configurationRepository.loadConfigurationValue("privacy_delay_request_min")?.toLongOrNull()

        // The caller's value wins, then the remote config, then the configuration default; for
        // example, a null argument with remote "30" gives 30 minutes, and a non-numeric remote
        // value falls through to the default.
        val delayBetweenWsCalls: Long = delayBetweenWsCallsInMinute ?: privacyDelayRequestMin
        ?: PrivacyManager.getInstance().privacyConfiguration.getGelDurationForRequestConsents()

        val lastDate = readLastDate(privacySession)
        val currentTimeMillis = System.currentTimeMillis()

        // This path never stores a new date; only release does, so repeated calls keep fetching
        // until release is called.
        if (isDelayElapsed(lastDate, currentTimeMillis, minutesToMillis(delayBetweenWsCalls))) {
          val outcome = fetchRemote(privacySession, parcours)
          val appConfig = PrivacyManager.getInstance().privacyConfiguration
          val endPointType = if (appConfig.endPointMode == PrivacyConfiguration.EndPointMode.RBP)
            ConsentStrings.event_get_privacy_rbp else ConsentStrings.event_get_privacy
          var label: String? = null
          if (outcome is Outcome.Success<*>) {
            // The label is the purpose count, for example "3", or a string resource when the
            // config or its list is null.
            label = (outcome.value as PrivacyConsentConfig?)?.privacyPurposeList?.size?.toString()
              ?: applicationSettings.context.getString(ConsentStrings.selfcare_event_null)
            eventRepository.onEvent(
              Event.builder()
                .setType(applicationSettings.context.getString(endPointType))
                .setKey(parcours?.name)
                .setValue(label)
                .build()
            )
          } else {
            if (outcome is Outcome.Failure<*>) {
              val serviceError = outcome.error
              if (serviceError is ApiResult.WsError<*>) {
                val ws = serviceError.wsError
                // A CustomError from the web service disables this user, so hasSession turns false
                // and later calls post null without a request.
                if (ws is ServiceError.CustomError) {
                  setUserEnabled(privacySession, false)
                }
              }
            }
          }
          liveData.postValue(
            (outcome as? Outcome.Success<*>)?.value as PrivacyConsentConfig?
          )
        } else {
          liveData.postValue(null)
        }
      } else {
        liveData.postValue(null)
      }

      null
    }


    // Wrapping the callable lets done() post null when it throws, so observers still receive a
    // value.
    val callable = FetchFutureTask(liveData, task)
    applicationSettings.appExecutors.networkExecutor.execute(callable)
    return liveData
  }

  /**
   * Defaults to true when no flag has been stored for this identifiant.
   */
  override fun hasSession(privacySession: PrivacySession): Boolean {
    return SingletonProvider.getService(applicationSettings.context)
      .getBoolean(prefix, "user_enabled_" + privacySession.identifiant, true)
  }

  /**
   * Clearing both guards lets the next non-USER fetch and send run again.
   */
  override fun refresh() {
    fetchTask = null
    setTask = null
  }

  override fun start() {
    // Clears the values stored under this repository's prefix, which are the shared source for
    // hasSession and readLastDate.
    SingletonProvider.getService(applicationSettings.context).clearAll(prefix, true)
  }

  class FetchFutureTask internal constructor(
    private val data: MutableLiveData<PrivacyConsentConfig?>,
    callable: Callable<Void?>?
  ) :
    FutureTask<Void?>(callable) {
    /**
     * get() rethrows a failure of the callable as ExecutionException; posting null here turns a
     * crashed task into an empty result instead of a LiveData that never updates.
     */
    override fun done() {
      try {
        get()
      } catch (e: InterruptedException) {
        data.postValue(null)
      } catch (e: ExecutionException) {
        data.postValue(null)
      } finally {
        super.done()
      }
    }
  }

  class SendFutureTask internal constructor(
    private val data: MutableLiveData<PrivacyConsentConfig?>,
    callable: Callable<Void?>?
  ) :
    FutureTask<Void?>(callable) {
    /**
     * Applies the same recovery on the send path, so a CacheException thrown by SetPrivacyTask
     * ends as a posted null.
     */
    override fun done() {
      try {
        get()
      } catch (e: InterruptedException) {
        data.postValue(null)
      } catch (e: ExecutionException) {
        data.postValue(null)
      } finally {
        super.done()
      }
    }
  }

  @UiThread
  override fun getPrivacy(
    privacySession: PrivacySession,
    privacyDataAnswer: PrivacyDataAnswer
  ): MutableLiveData<PrivacyConsentConfig?> {
    val liveData = MutableLiveData<PrivacyConsentConfig?>()
    val task = Callable<Void?> {
      // Counts each purpose answer by its new value, to build the event label.
      var yes = 0
      var no = 0
      for (answer in privacyDataAnswer.privacyPurposeList) {
        if (answer.newValue) {
          yes += 1
        } else {
          no += 1
        }
      }
      val eventType = if (PrivacyManager.getInstance().privacyConfiguration
          .endPointMode == PrivacyConfiguration.EndPointMode.RBP
      ) ConsentStrings.event_set_privacy_rbp else ConsentStrings.event_set_privacy
      // For example, three accepted and one refused purpose give "3:yes_1:no".
      val label = "$yes:yes_$no:no"
      eventRepository.onEvent(
        Event.builder()
          .setType(applicationSettings.context.getString(eventType))
          .setKey(label)
          .build()
      )
      // The event is logged before sending, so it is recorded even when the send is refused or
      // throws.
      liveData.postValue(sendAnswers(privacySession, privacyDataAnswer))
      null
    }

    val callable = SendFutureTask(liveData, task)
    applicationSettings.appExecutors.networkExecutor.execute(callable)
    return liveData
  }

  /**
   * Clears the stored dates and user flags first, then both task guards.
   */
  override fun reset() {
    start()
    refresh()
  }

  /**
   * Update the stored user status
   *
   * @param userEnabled new user status value
   */
  fun setUserEnabled(privacySession: PrivacySession, userEnabled: Boolean) {
    // Uses the same key as hasSession; writing false stops fetches for this identifiant until true
    // is written or start clears the prefix.
    SingletonProvider.getService(applicationSettings.context)
      .putBoolean(prefix, "user_enabled_" + privacySession.identifiant, userEnabled)
  }


  companion object {

    private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(PrivacyRepository::class.java)
  }
}
