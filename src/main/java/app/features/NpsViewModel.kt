package app.features

import androidx.lifecycle.ProcessLifecycleOwner
import config.api.RemoteConfig
import java.util.concurrent.atomic.AtomicBoolean
import org.slf4j.LoggerFactory
import org.json.JSONArray

/**
 * Holds feature flags and URLs observed from the configuration repository.
 */
abstract class FeatureConfig {

    /**
     * Each flag keeps this initial value until configure has run and the first remote value has
     * arrived. valnora and tviAutoFillOtpSms start opposite to the defaults later passed to
     * getValue, so they can flip at start-up.
     */
    private val timeshifting = AtomicBoolean(false)
    private val liveRestart = AtomicBoolean(true)
    private val restart = AtomicBoolean(true)
    private val verifyAccess = AtomicBoolean(true)
    /**
     * enabled has no remote observer, so only setEnabled changes it.
     */
    private val enabled = AtomicBoolean(true)
    private val valnora = AtomicBoolean(true)
    /**
     * Guarded by its own monitor. The valnora observer swaps its whole content under that lock.
     */
    private val valnoraIgnoredErrors = mutableListOf<String>()
    private val rentPurchase = AtomicBoolean(true)
    private val tvi = AtomicBoolean(false)
    private val tviAutoFillOtpSms = AtomicBoolean(false)

    /**
     * These are empty until the first remote value arrives, and a null remote value resets them to
     * empty.
     */
    @Volatile
    private var tviAutoFillOtpSmsSender = ""
    @Volatile
    private var tviAutoFillOtpSmsStart = ""
    @Volatile
    private var tviAutoFillOtpSmsEnd = ""
    private val castRestriction = AtomicBoolean(false)
    private val forceHdStreams = AtomicBoolean(true)
    private val firebasePlayerTuning = AtomicBoolean(false)
    /**
     * The URLs stay empty until configure delivers a value. A null value from config falls back to
     * the subclass default, not to empty.
     */
    @Volatile
    private var subscriptionUrl = ""
    @Volatile
    private var cgvUrl = ""
    @Volatile
    private var securityUrl = ""

    val isCastRestriction: Boolean
        get() = castRestriction.get()

    val isEnabled: Boolean
        get() = enabled.get()

    val isForceHdStreams: Boolean
        get() = forceHdStreams.get()

    val isLiveRestartEnabled: Boolean
        get() {
            // True only when liveRestart, restart and enabled are all set.
            return liveRestart.get() && isPlaybackAvailable
        }

    val isRentPurchase: Boolean
        get() = rentPurchase.get()

    val isPlaybackAvailable: Boolean
        get() {
            // Both the remote enableRestart flag and the local enabled switch must be on.
            return restart.get() && enabled.get()
        }

    val isReady: Boolean
        get() {
            // This works out to timeshifting && liveRestart && restart && enabled. If any one of
            // them is false, isReady is false.
            return timeshifting.get() && liveRestart.get() && isLiveRestartEnabled
        }

    val isTviAutoFillOtpSms: Boolean
        get() = tviAutoFillOtpSms.get()

    /**
     * Gets the CGV URL.
     */
    val protectedPolicyFragmentUrl: String
        get() = synchronized(cgvUrl) { cgvUrl }

    val isTvi: Boolean
        get() = tvi.get()

    val isVerifyAccess: Boolean
        get() = verifyAccess.get()

    /**
     * This exposes the flag object itself, so a subclass can set it directly; the next remote
     * emission overwrites that value.
     */
    protected val valnoraAtomicBoolean: AtomicBoolean
        get() = valnora

    val isValnora: Boolean
        get() = valnora.get()

    /**
     * This returns the backing list, not a copy. Readers should hold its monitor as isIgnoredError
     * does, because the observer clears and refills it.
     */
    protected val valnoraIgnoredError: List<String>
        get() = valnoraIgnoredErrors

    fun setEnabled(value: Boolean) {
        enabled.set(value)
    }

    /**
     * The result of the last device time check: true when the device time was found valid.
     */
    @Volatile
    var isDeviceTimeValid: Boolean = false
        private set

    fun setShowDeviceTimeError(valid: Boolean) {
        isDeviceTimeValid = valid
    }

    /**
     * Gets the default subscription URL.
     * @return The default subscription URL
     */
    abstract fun getDefaultSubscriptionUrl(): String

    /**
     * Gets the default CGV URL.
     * @return The default CGV URL
     */
    abstract fun getDefaultCgvUrl(): String

    /**
     * Gets the default security URL.
     * @return The default security URL
     */
    abstract fun getDefaultSecurityUrl(): String

    val subscribeUrl: String
        get() = synchronized(subscriptionUrl) { subscriptionUrl }

    fun getSecurityUrl(): String {
        synchronized(securityUrl) {
            return securityUrl
        }
    }

    fun getTviAutoFillOtpSmsEnd(): String {
        synchronized(tviAutoFillOtpSmsEnd) {
            return tviAutoFillOtpSmsEnd
        }
    }

    fun getTviAutoFillOtpSmsSender(): String {
        synchronized(tviAutoFillOtpSmsSender) {
            return tviAutoFillOtpSmsSender
        }
    }

    fun getTviAutoFillOtpSmsStart(): String {
        synchronized(tviAutoFillOtpSmsStart) {
            return tviAutoFillOtpSmsStart
        }
    }

    /**
     * Exact, case-sensitive match against the last list that parsed successfully.
     */
    fun isIgnoredError(errorCode: String): Boolean {
        synchronized(valnoraIgnoredErrors) {
            return valnoraIgnoredErrors.contains(errorCode)
        }
    }

    /**
     * Observes Timeshifting feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Timeshifting configuration
     */
    private fun observeTimeshifting(configurationRepository: RemoteConfig) {
        // The observer is bound to the process lifecycle rather than a screen, so it stays
        // registered for the life of the app.
        configurationRepository.getValue("enableTimeshifting", false.toString()).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                // toBoolean is true only for "true" in any letter case. "1" or "yes" read as
                // false, and a null value falls back to the default.
                timeshifting.set(it?.toBoolean() ?: false)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Observes Live Restart feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Live Restart configuration
     */
    private fun observeLiveRestart(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("enableLiveRestart", true.toString()).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                liveRestart.set(it?.toBoolean() ?: true)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Observes Enable Restart feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Enable Restart configuration
     */
    private fun observeEnableRestart(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("enableRestart", true.toString()).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                restart.set(it?.toBoolean() ?: true)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Observes Verify Access feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Verify Access configuration
     */
    private fun observeVerifyAccess(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("enableVerifyAccess", true.toString()).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                verifyAccess.set(it?.toBoolean() ?: true)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Observes Valnora analytics toggle and ignored errors from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Valnora configuration
     */
    protected open fun valnora(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("enableValnora", false.toString()).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                valnora.set(it?.toBoolean() ?: false)
            } catch (e: Exception) {
            }
        }

        configurationRepository.getValue("valnoraIgnoredError", null).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                // Elements are collected into a local list first, so one bad element leaves the
                // shared list untouched; only a fully parsed array replaces it. For example,
                // ["E1","E2"] replaces the previous entries, and [] clears them.
                val items = mutableListOf<String>()
                val jsonArray = JSONArray(it)
                for (i in 0 until jsonArray.length()) {
                    // getString also accepts non-string elements and converts them, so 42 in the
                    // array becomes "42".
                    val ignored = jsonArray.getString(i)
                    items.add(ignored)
                }
                // Clear and addAll run under one lock, so isIgnoredError never sees a half-filled
                // list.
                synchronized(valnoraIgnoredErrors) {
                    valnoraIgnoredErrors.clear()
                    valnoraIgnoredErrors.addAll(items)
                }
            } catch (e: Exception) {
                // Missing or malformed value keeps the current list
            }
        }
    }

    /**
     * Observes Rent Purchase feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Rent Purchase configuration
     */
    private fun observeRentPurchase(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("enableRentPurchase", true.toString()).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                rentPurchase.set(it?.toBoolean() ?: true)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Observes TVI feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for TVI configuration
     */
    private fun observeTvi(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("enableTvi", false.toString()).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                tvi.set(it?.toBoolean() ?: false)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Observes TVI Auto Fill OTP SMS configuration from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for TVI Auto Fill configuration
     */
    private fun observeTviAutoFillOtpSms(configurationRepository: RemoteConfig) {
        // The enable flag and the three strings update independently, so a reader may see a new
        // flag together with old strings.
        configurationRepository.getValue("enableTviAutoFillOtpSms", true.toString())
            .observe(ProcessLifecycleOwner.get()) { it ->
                try {
                    tviAutoFillOtpSms.set(it?.toBoolean() ?: true)
                } catch (e: Exception) {
                }
            }

        configurationRepository.getValue("tviAutoFillOtpSmsSender", "")
            .observe(ProcessLifecycleOwner.get()) { it ->
                try {
                    synchronized(tviAutoFillOtpSmsSender) {
                        tviAutoFillOtpSmsSender = it ?: ""
                    }
                } catch (e: Exception) {
                }
            }

        configurationRepository.getValue("tviAutoFillOtpSmsStart", "")
            .observe(ProcessLifecycleOwner.get()) { it ->
                try {
                    synchronized(tviAutoFillOtpSmsStart) {
                        tviAutoFillOtpSmsStart = it ?: ""
                    }
                } catch (e: Exception) {
                }
            }

        configurationRepository.getValue("tviAutoFillOtpSmsEnd", "")
            .observe(ProcessLifecycleOwner.get()) { it ->
                try {
                    synchronized(tviAutoFillOtpSmsEnd) {
                        tviAutoFillOtpSmsEnd = it ?: ""
                    }
                } catch (e: Exception) {
                }
            }
    }

    /**
     * Observes Cast Restriction feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Cast Restriction configuration
     */
    private fun observeCastRestriction(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("enableCastRestriction", false.toString())
            .observe(ProcessLifecycleOwner.get()) { it ->
                try {
                    castRestriction.set(it?.toBoolean() ?: false)
                } catch (e: Exception) {
                }
            }
    }

    /**
     * Observes Firebase Player Tuning feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Firebase Player Tuning configuration
     */
    private fun observeFirebasePlayerTuning(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("enableFirebasePlayerTuning", false.toString())
            .observe(ProcessLifecycleOwner.get()) { it ->
                try {
                    firebasePlayerTuning.set(it?.toBoolean() ?: false)
                } catch (e: Exception) {
                }
            }
    }

    /**
     * Observes Force HD Streams feature toggle from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Force HD Streams configuration
     */
    private fun observeForceHdStreams(configurationRepository: RemoteConfig) {
        configurationRepository.getValue("forceHdStreams", true.toString())
            .observe(ProcessLifecycleOwner.get()) { it ->
                try {
                    forceHdStreams.set(it?.toBoolean() ?: true)
                } catch (e: Exception) {
                }
            }
    }

    /**
     * Observes Subscribe URL configuration from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Subscribe URL configuration
     */
    private fun observeSubscriptionUrl(configurationRepository: RemoteConfig) {
        // The subclass default is read once, when configure runs, so it must be available by then.
        // The same value is reused whenever the remote value is null.
        val default = getDefaultSubscriptionUrl()
        configurationRepository.getValue("subscribeUrl", default).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                synchronized(subscriptionUrl) {
                    subscriptionUrl = it ?: default
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Observes CGV URL configuration from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for CGV URL configuration
     */
    private fun observeCgvUrl(configurationRepository: RemoteConfig) {
        // As for the subscription URL, the default is fixed at configure time and reused for null
        // remote values.
        val default = getDefaultCgvUrl()
        configurationRepository.getValue("cgvUrl", default).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                synchronized(cgvUrl) {
                    cgvUrl = it ?: default
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Observes Security URL configuration from the specified Configuration Repository.
     * @param configurationRepository the configuration repository for Security URL configuration
     */
    private fun observeSecurityUrl(configurationRepository: RemoteConfig) {
        val default = getDefaultSecurityUrl()
        configurationRepository.getValue("securityUrl", default).observe(ProcessLifecycleOwner.get()) { it ->
            try {
                synchronized(securityUrl) {
                    securityUrl = it ?: default
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Starts observing all feature flags and URLs using the provided Configuration Repository.
     * @param configurationRepository the configuration repository containing all feature flags
     */
    fun configure(configurationRepository: RemoteConfig) {
        // Each call registers a new set of observers, so calling configure twice leaves two
        // observers writing each field.
        observeTimeshifting(configurationRepository)
        observeLiveRestart(configurationRepository)
        observeEnableRestart(configurationRepository)
        observeVerifyAccess(configurationRepository)
        // valnora is open, so a subclass override can replace or extend both Valnora observers.
        valnora(configurationRepository)
        observeRentPurchase(configurationRepository)
        observeTvi(configurationRepository)
        observeTviAutoFillOtpSms(configurationRepository)
        observeCastRestriction(configurationRepository)
        observeSubscriptionUrl(configurationRepository)
        observeCgvUrl(configurationRepository)
        observeSecurityUrl(configurationRepository)
        observeForceHdStreams(configurationRepository)
        observeFirebasePlayerTuning(configurationRepository)
    }

    companion object {

        private val logger = LoggerFactory.getLogger(FeatureConfig::class.java)
    }
}
