/*
 * Backs a help screen by loading FAQ entries and one selected FAQ detail entry into screen-state
 * StateFlows, counting channels and replay stores into a LiveData, formatting the guide's
 * last-update time as a title, and triggering refreshes of channels, stores and the programme
 * guide. Each private MutableStateFlow is mapped through toScreenState and shared with stateIn on
 * viewModelScope, so collectors get a mapped value straight away. The channel and guide refresh
 * methods set and clear Compose loading flags around their repository calls. The companion factory
 * builds the view model from the application's session manager repositories.
 */
package help

import android.text.format.DateFormat
import androidx.annotation.UiThread
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.extension.capitalizeFirst
import app.faq.FaqRepository
import app.repository2.StoreRepository
import app.repository3.ChannelRepository
import app.repository3.ProgramRepository
import com.dalrera.android.tv.faq.model.FaqEntry
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class HelpViewModel(
    private val faqDataService: FaqRepository,
    private val liveChannelsDataService: ChannelRepository,
    private val liveEpgDataService: ProgramRepository,
    private val gen8StoreDataService: StoreRepository,
    ) : ViewModel() {
    /**
     * Starts in the loading state, and the init block replaces it with the fetched entries.
     */
    private val faqEntryState = MutableStateFlow(
        FaqListViewModelState(
            isLoading = true
        )
    )

    /**
     * Eager sharing keeps the mapped value current even without collectors, and the initial value
     * is derived from the same loading state.
     */
    private val faqState = faqEntryState.map { it.toScreenState() }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            faqEntryState.value.toScreenState()
        )

    internal val faqStateFlow: StateFlow<FaqListScreenState>
        get() = faqState

    /**
     * Holds the selected FAQ detail entry, which setCurrentFaqEntry writes.
     */
    private val channelsCountState = MutableStateFlow(
        FaqEntryViewModelState(
            isLoading = true
        )
    )
    internal val countsFlow = channelsCountState.map { it.toScreenState() }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            channelsCountState.value.toScreenState()
        )

    private val epgLoading = mutableStateOf(false)
    private val channelsLoading = mutableStateOf(false)
    /**
     * Re-formats each emitted last-update timestamp, and a null timestamp gives a null title.
     */
    val epgTitle = liveEpgDataService.observeLastUpdateTime().map { formatEpgTitle(it) }


    /**
     * Formats epoch millis as weekday, day, month name and 24-hour time with a quoted literal
     * colon, then upper-cases the first character and strips every period.
     */
    private fun formatEpgTitle(v: Long?): String? {
        v?.let {
            return DateFormat.format("EEEE dd MMMM HH':'mm", v).toString().capitalizeFirst()
                .replace(".", "")
        }
        return null
    }

    init {
        // Runs once per view model on the IO dispatcher, and isLoading turns false only after
        // getFaqEntries returns.
        viewModelScope.launch(Dispatchers.IO) {
            val faqs = faqDataService.getFaqEntries()
            faqEntryState.update {
                it.copy(isLoading = false, entries = faqs)
            }
        }
    }


    /**
     * As a getter, each read returns a new LiveData that computes the counts afresh once it is
     * observed.
     */
    val numberOfChannels: LiveData<ChannelsCountInfo>
        get() = liveData(Dispatchers.IO) {
            var channelsAvailableCount = 0
            var channelsInOptionCount = 0
            var replayStoresAvailableCount = 0
            var replayStoresInOptionCount = 0
            val channelsAndReplay = mutableListOf<Int?>()
            val channels = liveChannelsDataService.getChannels(false)
            // A channel counts as available only when both isAccess and isStreamAvailable are
            // true, so the remainder of the list is the option count.
            channels.forEach { channel ->
                if (channel.isAccess && channel.isStreamAvailable) {
                    channelsAvailableCount++
                }
            }
            // Every channel that is not available counts as an option channel
            channelsInOptionCount = channels.size - channelsAvailableCount

            val stores = gen8StoreDataService.getStores()
            // Only stores whose type equals replay, ignoring case, are counted, each under the
            // first channel whose replayCatalogId matches the store id, and unmatched stores are
            // skipped. For example, three replay stores with two matched to accessible channels
            // and one unmatched give 2 available and 0 in option.
            stores.forEach { store ->
                val isReplay = store.type.equals("replay", true)
                if (isReplay) {
                    val channel = channels.firstOrNull {
                        it.replayCatalogId == store.id
                    }
                    channel?.also {
                        // Replay availability checks isAccess only, not stream availability.
                        if (channel.isAccess) {
                            replayStoresAvailableCount++
                        } else {
                            replayStoresInOptionCount++
                        }
                    }
                }
            }

            channelsAndReplay.add(0, replayStoresAvailableCount)
            channelsAndReplay.add(1, replayStoresInOptionCount)

            // The block emits this single value and then ends.
            emit(
                ChannelsCountInfo(
                    channelsAvailableCount = channelsAvailableCount,
                    channelsInOptionCount = channelsInOptionCount,
                    replayStoresAvailableCount = replayStoresAvailableCount,
                    replayStoresInOptionCount = replayStoresInOptionCount
                )
            )
        }

    /**
     * Keeps the latest detail lookup so that a new selection can cancel it.
     */
    private var faqEntryJob: Job? = null

    @UiThread
    fun setCurrentFaqEntry(key: String) {
        // Cancels any earlier lookup before clearing the entry, so the state shows loading with no
        // entry until the new key resolves.
        faqEntryJob?.cancel()
        channelsCountState.update {
            it.copy(
                isLoading = true,
                entry = null
            )
        }
        faqEntryJob = viewModelScope.launch(Dispatchers.IO) {
            faqDataService.getFaqEntry(key).let { entry ->
                if (entry is FaqEntry.FaqDetailsEntry) {
                    channelsCountState.update {
                        it.copy(isLoading = false, entry = entry)
                    }
                } else {
                    channelsCountState.update {
                        it.copy(isLoading = false)
                    }
                }

            }
        }
    }

    fun setChannelsLoading(loading: Boolean) {
        channelsLoading.value = loading
    }

    fun setEpgLoading(loading: Boolean) {
        epgLoading.value = loading
    }

    /**
     * Reads Compose state, so a composable reading this recomposes when setChannelsLoading changes
     * the flag.
     */
    val isChannelsLoading
        get() = channelsLoading.value

    val isEpgLoading
        get() = epgLoading.value

    companion object {

        private val logger = LoggerFactory.getLogger(HelpViewModel::class.java)

        val factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Requires the Application in the creation extras to be a Gen8Application:
            // checkNotNull throws when it is absent, and the cast throws for other types. The
            // result is cast to T whatever modelClass asks for.
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application =
                    checkNotNull(extras[APPLICATION_KEY]) as Gen8Application
                val sessionManager = application.sessionManager
                return HelpViewModel(
                    sessionManager.faqRepository,
                    sessionManager.channelRepository,
                    sessionManager.programRepository,
                    sessionManager.storeRepository
                ) as T
            }
        }
    }

    /**
     * In numberOfChannels the two channel figures always add up to the size of the channel list.
     */
    data class ChannelsCountInfo(
        val channelsAvailableCount: Int,
        val channelsInOptionCount: Int,
        val replayStoresAvailableCount: Int,
        val replayStoresInOptionCount: Int
    )

    /**
     * Channels are refreshed before stores, so an exception from the channel update skips the
     * store update. Either failure is logged, and the finally block still clears the loading flag.
     */
    fun updateChannelsAndStores() {
        viewModelScope.launch(Dispatchers.IO) {
            setChannelsLoading(true)
            try {
                liveChannelsDataService.updateChannels(true)
                gen8StoreDataService.updateStores(true)
            } catch (e: Exception) {
                logger.error("Channels and stores update failed", e)
            } finally {
                setChannelsLoading(false)
            }
        }
    }

    /**
     * Sets the guide loading flag while updateEpg runs on the IO dispatcher in a new
     * CoroutineScope rather than viewModelScope.
     */
    fun updateEpgCompose() {
        CoroutineScope(Dispatchers.IO).launch {
            setEpgLoading(true)
            liveEpgDataService.updateEpg(true)
            setEpgLoading(false)
        }
    }
}
