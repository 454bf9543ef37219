/*
 * Drives a TV programme guide screen by keeping the selected thematic, search filter, guide type,
 * reference time and four panel-open flags as state, and deriving the visible channel list and a
 * paged flow of channel programmes from them. On creation it asks for an EPG update, then collects
 * the thematic list, puts a search pseudo-thematic first, restores the stored thematic and
 * publishes the list. Selecting a thematic clears the filter and switches channelsToDisplay
 * between text search over all channels and the channels of that thematic. Each new channel list
 * or reference time rebuilds the pager. It also builds the day and hour choices for time pickers.
 */
package guide

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.paging.Pager
import androidx.paging.PagingConfig
import app.account2.EpgCache
import app.extension.isToday
import app.extension.isTomorrow
import app.extension.removeDiacritics
import app.glide.StringResources
import app.repository3.ChannelRepository
import app.repository3.ProgramRepository
import app.settings.Gen8SettingsProvider
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.Gen8Application
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class GuideViewModel(
    application: Application,
    private  val epgCacheDataService: EpgCache,
    private val liveChannelsDataService: ChannelRepository,
    private val liveEpgDataService: ProgramRepository,
    private val gen8SettingsProvider: Gen8SettingsProvider
) : AndroidViewModel(application) {

    /**
     * NOW selects the now-and-after programme load in getChannelNowOrTonightPrograms, and the
     * other two values select the night-and-after load; choosing GRID also resets the reference
     * time to the current clock.
     */
    enum class GuideType {
        NOW,
        TONIGHT,
        GRID
    }

    data class ChannelProgramsData(val channel: Channel, val programs: List<Program>)

    /**
     * Time stamp item to display in the guide, with its label.
     */
    class TimeItem(val timestamp: Long, val label: String) {
        /**
         * Equality needs both timestamp and label to match, so two items for the same instant with
         * different labels are not equal; hashCode combines the same two fields to stay
         * consistent.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TimeItem) return false

            if (timestamp != other.timestamp) return false
            if (label != other.label) return false

            return true
        }

        override fun hashCode(): Int {
            var result = timestamp.hashCode()
            result = 31 * result + label.hashCode()
            return result
        }

        override fun toString(): String {
            return "TsItem(ts=$timestamp, label=$label)"
        }
    }

    private val thematicsState: MutableStateFlow<List<ChannelThematic>> =
        MutableStateFlow(emptyList())
    private val thematics: MutableStateFlow<List<ChannelThematic>> = thematicsState
    /**
     * Reference time, first set when the view model is built; it changes only through setNowTime
     * or when switching to GRID, and it feeds the pager and getHourItems.
     */
    private val nowTimeMillisState = MutableStateFlow(System.currentTimeMillis())
    private val nowTimeMillis = nowTimeMillisState.asStateFlow()
    private val guideTypeState = MutableStateFlow(GuideType.NOW)
    private val guideType = guideTypeState.asStateFlow()
    /**
     * Compose state, so composables that read these flags through the isXPanelOpen getters
     * recompose when they change.
     */
    private val nowPanelOpen =  mutableStateOf(false)
    private val tonightPanelOpen =  mutableStateOf(false)
    private val thematicPanelOpen =  mutableStateOf(false)
    private val gridPanelOpen =  mutableStateOf(false)
    private val selectedThematicState = MutableStateFlow<ChannelThematic?>(null)
    private val selectedThematic = selectedThematicState.asStateFlow()
    /**
     * An empty filter makes channelsForFilter return every channel unfiltered.
     */
    private val filterState = MutableStateFlow("")
    private val filter = filterState.asStateFlow()
    /**
     * Last EPG update time turned from LiveData into a flow; each new value restarts the programme
     * loads in getChannelNowOrTonightPrograms.
     */
    private val epgTimeFlow = liveEpgDataService.observeLastUpdateTime().asFlow()

    fun isThematicPanelOpen() = thematicPanelOpen.value

    fun isNowPanelOpen() =  nowPanelOpen.value
    fun isTonightPanelOpen() = tonightPanelOpen.value
    fun isGridPanelOpen() = gridPanelOpen.value

    fun getGuideTypeFlow() = guideType
    fun getThematicsFlow() = thematics
    fun getChannelsToDisplayFlow() = channelsToDisplay
    fun getChannelProgramsDataPagerFlow() = channelProgramsDataPager
    fun getFilterFlow() = filter
    fun getNowTimeFlow() = nowTimeMillis
    fun getSelectedThematicFlow() = selectedThematic
    /**
     * True only when at least one channel exists and none has isAccess set; an empty channel list
     * gives false.
     */
    fun areAllChannelsInOptionFlow(): Flow<Boolean> = liveChannelsDataService.getAllChannels().asFlow()
        .distinctUntilChanged()
        .map {channels -> channels.isNotEmpty() && channels.none {it.isAccess} }

    init {
        // Runs on the Default dispatcher for the view model's lifetime. The EPG update is
        // requested once, before thematics are collected, and each distinct thematic list is
        // rebuilt with the search entry at index 0.
        viewModelScope.launch(Dispatchers.Default) {
            liveEpgDataService.updateEpg(false)
            liveChannelsDataService.getThematics().asFlow().distinctUntilChanged()
                .collect {
                    val result = it.toMutableList()
                    result.add(
                        0,
                        ChannelThematic(
                            SEARCH_THEMATIC,
                            getApplication<Application>().getString(StringResources.fragmentSearchThematic)
                        )
                    )
                    // The selection is settled before the list is published, so observers of the
                    // thematics see a list whose selection has already been made.
                    selectInitialThematic(result)
                    thematicsState.value = result
                }
        }
    }

    /**
     * With no stored value, the first non-search thematic is selected. Otherwise the stored id is
     * applied only when the current selection is not the search entry and differs from it; if no
     * thematic has that id, the selection stays as it was.
     */
    private fun selectInitialThematic(thematics: List<ChannelThematic>) {
        val storedThematicName = getStoredThematicName()
        if (storedThematicName == null) {
            thematics.firstOrNull { it.id != SEARCH_THEMATIC }?.run {
                selectThematic(this)

            }
        } else if (((selectedThematicState.value?.run { this.id } ?: "") != SEARCH_THEMATIC) &&
            storedThematicName != selectedThematicState.value?.run { this.id }) {
            thematics.firstOrNull { it.id == storedThematicName }?.run {
                selectThematic(this)
            }
        }
    }

    /**
     * The stored value is compared against thematic ids in selectInitialThematic.
     */
    private fun getStoredThematicName() = gen8SettingsProvider.getLastChannelThematic()

    private fun saveThematic(thematic: ChannelThematic) {
        gen8SettingsProvider.setLastChannelThematic(thematic)
    }

    /**
     * Nested flatMapLatest cancels the previous inner flow whenever the thematic or the filter
     * changes. For a regular thematic the filter is ignored but still restarts the flow. Eager
     * sharing starts collection at construction with an empty initial list.
     */
    private val channelsToDisplay = selectedThematic.flatMapLatest {thematic ->
        filter.flatMapLatest { filter ->
            when {
                // No thematic selected: nothing is emitted, the state keeps its empty initial value
                thematic == null -> flow<List<Channel>> { emptyList<Channel>() }
                isSearchThematic(thematic) -> channelsForFilter(filter)
                else -> channelsForThematic(thematic)
            }.flowOn(Dispatchers.Default)
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * Matches on the trimmed filter after removing diacritics, either as a case-insensitive
     * substring of the title or as an exact channel number. For example, " 12 " becomes "12" and
     * keeps channel 12 as well as any title containing "12". A whitespace-only filter trims to "",
     * which every title contains, so all channels are kept.
     */
    private fun channelsForFilter(channelFilter: String): Flow<List<Channel>> {
        return liveChannelsDataService.getAllChannels().asFlow().distinctUntilChanged()
            .map {allChannels ->
                if (channelFilter.isNotEmpty()) {
                    val realFilter = channelFilter.trim().removeDiacritics()
                    allChannels.filter {
                        val numberMatches = try {
                            // isDigitsOnly accepts an empty string, and toInt then throws, as it
                            // also does for digit strings too long for an Int; the catch turns
                            // both cases into no number match, so only the title test decides.
                            TextUtils.isDigitsOnly(realFilter) && realFilter.toInt() == it.getNumber()
                        } catch (_: Exception) {
                            false
                        }
                        it.title.removeDiacritics()
                            .contains(realFilter, ignoreCase = true) || numberMatches
                    }
                } else {
                    allChannels
                }
            }
    }

    /**
     * Channels of one thematic, with repeated identical lists dropped.
     */
    private fun channelsForThematic(thematic: ChannelThematic): Flow<List<Channel>> {
        return liveChannelsDataService.getChannelsByThematic(thematic).asFlow()
            .distinctUntilChanged().flowOn(Dispatchers.Default)
    }

    // The pager is rebuilt whenever the displayed channels or the reference time change
    private val channelProgramsDataPager = channelsToDisplay.flatMapLatest { channels ->
            nowTimeMillis.flatMapLatest {time ->
                Pager(
                    PagingConfig(
                        pageSize = 10,
                        prefetchDistance = 60,
                        enablePlaceholders = true
                    ),
                    pagingSourceFactory = {
                        ChannelPagingSource(
                            this.epgCacheDataService,
                            time,
                            channels,
                            10
                        )
                    }
                ).flow.flowOn(Dispatchers.Default)
            }
    }

    fun setThematicPanelOpen(open: Boolean) {
        thematicPanelOpen.value = open
    }

    fun setNowPanelOpen(open: Boolean) {
        nowPanelOpen.value = open
    }

    fun setTonightPanelOpen(open: Boolean) {
        tonightPanelOpen.value = open
    }

    fun setGridPanelOpen(open: Boolean) {
        gridPanelOpen.value = open
    }

    /**
     * Closes all four panels. For GRID the reference time is updated before the type, so the pager
     * and hour items follow the current moment when the grid appears.
     */
    fun setGuideType(newGuideType: GuideType) {
        setNowPanelOpen(false)
        setTonightPanelOpen(false)
        setThematicPanelOpen(false)
        setGridPanelOpen(false)
        if (newGuideType == GuideType.GRID) {
            nowTimeMillisState.value = System.currentTimeMillis()
        }
        guideTypeState.value = newGuideType
    }

    fun setFilter(newFilter: String) {
        filterState.value = newFilter
    }

    /**
     * Each toggle closes the other two toggleable panels but leaves the now panel as it is; only
     * setGuideType closes that one.
     */
    fun toggleThematicPanel() {
        setGridPanelOpen(false)
        setTonightPanelOpen(false)
        setThematicPanelOpen(!isThematicPanelOpen())
    }

    fun toggleTonightPanel() {
        setThematicPanelOpen(false)
        setGridPanelOpen(false)
        setTonightPanelOpen(!tonightPanelOpen.value)
    }

    fun toggleGridPanel() {
        setThematicPanelOpen(false)
        setTonightPanelOpen(false)
        setGridPanelOpen(!gridPanelOpen.value)
    }

    /**
     * The filter is cleared before the selection changes. The search entry is never saved, so the
     * stored value always names a regular thematic that selectInitialThematic can restore.
     */
    fun selectThematic(channelThematic: ChannelThematic) {
        setFilter("")
        if (channelThematic.id != SEARCH_THEMATIC) saveThematic(channelThematic)
        selectedThematicState.value = channelThematic
    }

    /**
     * A new reference time rebuilds the programme pager for the current channels.
     */
    fun setNowTime(time: Long) {
        nowTimeMillisState.value = time
    }

    /**
     * Restarts when the EPG update time or the guide type changes. NOW loads the current programme
     * and the ones after it, and TONIGHT or GRID load from the night slot onwards.
     */
    fun getChannelNowOrTonightPrograms(channel: Channel): Flow<List<Program>> {
        return epgTimeFlow.distinctUntilChanged().flatMapLatest {
            guideType.flatMapLatest {
                if (it == GuideType.NOW) {
                    this.epgCacheDataService.loadChannelNowAndAfterPrograms(
                        channel
                    )
                } else {
                    this.epgCacheDataService.loadChannelProgramsNightAndAfter(
                        channel,
                    )
                }
            }.flowOn(Dispatchers.Default)
        }
    }

    /**
     * Gives seven items: the current moment with seconds and milliseconds cleared, then 21:00 on
     * each of the next six days. Called on Monday at 14:37:52, it yields Monday 14:37 ("today"),
     * Tuesday 21:00 ("tomorrow"), then Wednesday to Sunday at 21:00 as formatted day names.
     */
    fun getDayItems(context: Context): List<TimeItem> {

        val result = mutableListOf<TimeItem>()
        val calendar = Calendar.getInstance()
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        for (i in 0 until 7) {
            val timeStamp = calendar.timeInMillis
            val label = formatDayLabel(context, timeStamp)
            result.add(
                TimeItem(
                    timestamp = timeStamp,
                    label = label
                )
            )
            // Hour and minute are set only after the first item, so the first item keeps the
            // current time and every later item lands on 21:00.
            if (i == 0) {
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.HOUR_OF_DAY] = 21
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return result
    }

    /**
     * Twelve items two hours apart on the reference time's day, from 01h00 to 23h00. It uses
     * nowTimeMillisState, not the live clock.
     */
    fun getHourItems(): List<TimeItem> {
        val result = mutableListOf<TimeItem>()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = nowTimeMillisState.value
        calendar[Calendar.HOUR_OF_DAY] = 1
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        for (i in 0 until 12) {
            val timeStamp = calendar.timeInMillis
            val label = formatHour(calendar.timeInMillis)
            result.add(
                TimeItem(
                    timestamp = timeStamp,
                    label = label
                )
            )
            calendar.add(Calendar.HOUR_OF_DAY, 2)
        }
        return result
    }

    companion object {

        /**
         * Id of the pseudo-thematic inserted at index 0 by init; isSearchThematic returns false
         * for null.
         */
        private const val SEARCH_THEMATIC = "search_thematic"

        fun isSearchThematic(thematic: ChannelThematic?) = thematic?.id == SEARCH_THEMATIC

        private val logger = org.slf4j.LoggerFactory.getLogger(GuideViewModel::class.java)
        /**
         * Locale.getDefault() is read once, when the companion object is initialised; the lint
         * check for that is suppressed.
         */
        @SuppressLint("ConstantLocale")
        private val hourFormat = SimpleDateFormat("HH'h'mm", Locale.getDefault())

        @SuppressLint("ConstantLocale")
        private val dayFormat = SimpleDateFormat("EEEE d", Locale.getDefault())

        /**
         * Takes the Application from the creation extras and casts it to Gen8Application to get
         * the dependencies from its sessionManager. checkNotNull throws if the key is absent, and
         * the cast throws for any other Application type.
         */
        val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[APPLICATION_KEY])
                with((application as Gen8Application).sessionManager) {
                    return GuideViewModel(
                        application,
                        this.epgCache,
                        this.channelRepository,
                        this.programRepository,
                        this.settingsProvider
                    ) as T
                }
            }
        }

        /**
         * Today and tomorrow use string resources. Any other day is formatted as "EEEE d" with its
         * first character uppercased, so a lowercase weekday name in the default locale starts
         * with a capital.
         */
        fun formatDayLabel(context: Context, timeStamp: Long): String {
            val cal = Calendar.getInstance()
            cal.timeInMillis = timeStamp
            return when {
                cal.isToday() -> {
                    context.getString(StringResources.today)
                }

                cal.isTomorrow() -> {
                    context.getString(StringResources.tomorrow)
                }

                else -> {
                    val label = dayFormat.format(cal.time)
                    label.substring(0, 1).uppercase(Locale.getDefault()) + label.substring(1)
                }
            }
        }

        /**
         * Formats as hours, a literal 'h', then minutes, so 21:05 gives "21h05".
         */
        fun formatHour(timeStamp: Long): String {
            val cal = Calendar.getInstance()
            cal.timeInMillis = timeStamp
            return hourFormat.format(cal.time)
        }

    }

}
