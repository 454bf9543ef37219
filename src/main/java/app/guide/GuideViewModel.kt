/*
 * Provides the guide screen's data: the full channel list, thematics with a search entry added
 * first, free-text channel search, and per-channel program windows. Program windows come from the
 * program repository and are kept in two in-memory caches keyed by channel id, one for each
 * loader. Each cache entry stays valid until the end time of its last program. Instances are built
 * through the companion factory, which takes the repositories and settings from the application's
 * session manager. Creating the model starts an EPG update on the IO dispatcher and connects the
 * channels and currentTime streams.
 */
package app.guide

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.arch.core.util.Function
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.extension.removeDiacritics
import app.glide.StringResources
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.repository3.ChannelRepository
import app.repository3.ProgramRepository
import app.settings.Gen8SettingsProvider
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.Gen8Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GuideViewModel constructor(
        private val liveChannelsDataService: ChannelRepository,
        private val liveEpgDataService: ProgramRepository,
        private val gen8SettingsProvider: Gen8SettingsProvider) : ViewModel() {

    /**
     * Cache for loadChannelPrograms. A null or missing entry means the next call fetches from the
     * repository; an entry is reused while the current time is no later than its
     * cacheValidityEndDate.
     */
    private val programCache = HashMap<String, CachedPrograms?>()

    /**
     * Cache for loadChannelProgramsNight, kept apart so results from getProgramsAroundLocal and
     * getProgramsAround never replace each other.
     */
    private val nightProgramCache = HashMap<String, CachedPrograms?>()

    /**
     * Puts a synthetic thematic with id "search_thematic" at index 0 of a new mutable copy, so the
     * repository's list is left unchanged; for example [News, Sports] becomes [search, News,
     * Sports].
     */
    class SearchThematicTransform(private val searchLabel: String) : Function<List<ChannelThematic>, List<ChannelThematic>> {

        override fun apply(input: List<ChannelThematic>): List<ChannelThematic> {
            val thematics = input.toMutableList()
            thematics.add(0, ChannelThematic("search_thematic", searchLabel))
            return thematics
        }
    }

    val channels: LiveData<List<Channel>>

    val currentTime: LiveData<Long?>

    fun searchChannels(channelFilter: String): LiveData<List<Channel>> {
        // Each emission of the full channel list is filtered again, so the results follow
        // repository changes for a fixed filter string.
        return liveChannelsDataService.getAllChannels().map { filterChannels(channelFilter, it) }
    }

    fun getThematics(context: Context): LiveData<List<ChannelThematic>> {
        // The label is read once per call, so a later language change only takes effect on a new
        // call.
        val searchLabel = context.getString(StringResources.searchThematic)
        return liveChannelsDataService.getThematics().map(SearchThematicTransform(searchLabel)::apply)
    }

    fun getThematicChannels(thematic: ChannelThematic): LiveData<List<Channel>> {
        return liveChannelsDataService.getChannelsByThematic(thematic);
    }

    fun getSettingString(): String? = gen8SettingsProvider.getLastChannelThematic()

    fun loadChannelPrograms(channel: Channel, currentDate: Long, nbProgramBefore: Int, nbProgramAfter: Int): LiveData<List<Program>> {
        // The block runs when the LiveData becomes active. On a cache hit it emits the stored list
        // without calling the repository.
        return liveData {
            val cache = programCache[channel.id]
            if (cache != null && System.currentTimeMillis() <= cache.cacheValidityEndDate) {
                emit(cache.programs)
            } else {
                // The stale entry is dropped before fetching, so an empty result leaves no entry
                // and the next call fetches again.
                programCache[channel.id] = null
                val programs = liveEpgDataService.getProgramsAround(channel.epgId, currentDate, nbProgramBefore, nbProgramAfter)
                // Empty results are not cached, and this check also keeps last() from throwing on
                // an empty list.
                if (programs.isNotEmpty()) {
                    // Validity ends at the last program's end time: if that program ends at 22:00,
                    // calls made until 22:00 reuse this list.
                    programCache[channel.id] =
                            CachedPrograms(programs.last().endDateMs, programs)
                }
                emit(programs)
            }
        }
    }

    fun loadChannelProgramsNight(channel: Channel, currentDate: Long, nbProgramBefore: Int, nbProgramAfter: Int): LiveData<List<Program>> {
        return liveData {
            val cache = nightProgramCache[channel.id]
            if (cache != null && System.currentTimeMillis() <= cache.cacheValidityEndDate) {
                emit(cache.programs)
            } else {
                nightProgramCache[channel.id] = null
                // Same flow as loadChannelPrograms, but it reads through the repository's local
                // variant and stores into nightProgramCache.
                val programs = liveEpgDataService.getProgramsAroundLocal(channel.epgId, currentDate, nbProgramBefore, nbProgramAfter)
                if (programs.isNotEmpty()) {
                    nightProgramCache[channel.id] =
                            CachedPrograms(programs.last().endDateMs, programs)
                }
                emit(programs)
            }
        }
    }

    @StabilityInferred(parameters = 0)
    data class CachedPrograms(val cacheValidityEndDate: Long, val programs: List<Program>) {
        override fun toString(): String {
            return ""
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(GuideViewModel::class.java)
        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException if the factory is used without the application in
                // the creation extras.
                val application: Application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // The cast throws ClassCastException unless the application is a Gen8Application.
                val appSessionManager = (application as Gen8Application).sessionManager
                return GuideViewModel(
                        liveChannelsDataService = appSessionManager.channelRepository,
                        liveEpgDataService = appSessionManager.programRepository,
                        gen8SettingsProvider = appSessionManager.settingsProvider) as T
            }
        }
        val factory: ViewModelProvider.Factory
            get() = FACTORY

        /**
         * Keeps a channel when its title, with diacritics removed, contains the trimmed and
         * diacritic-free filter ignoring case, or when the filter is all digits and equals the
         * channel number. For example " 12 " matches channel number 12 and any title containing
         * "12". An empty filter keeps every channel.
         */
        private fun filterChannels(channelFilter: String, channels: List<Channel>): List<Channel> {
            val filter = channelFilter.trim().removeDiacritics()
            val filteredChannels: MutableList<Channel> = ArrayList()
            for (channel in channels) {
                // toInt fails on digit strings too long for an Int (such as "99999999999") and on
                // an empty filter; the catch turns these failures into no number match.
                val numberMatch: Boolean = try {
                    TextUtils.isDigitsOnly(filter) && filter.toInt() == channel.getNumber()
                } catch (e: Exception) {
                    false
                }
                if (channel.title.removeDiacritics().contains(filter, ignoreCase = true) || numberMatch) {
                    filteredChannels.add(channel)
                }
            }
            return filteredChannels
        }
    }

    init {
        // The update runs in viewModelScope, so it is cancelled when the model is cleared. It is
        // not awaited, so the properties below are assigned at once.
        viewModelScope.launch(Dispatchers.IO) {
            liveEpgDataService.updateEpg(false)
        }
        channels = liveChannelsDataService.getAllChannels()
        currentTime = liveEpgDataService.observeLastUpdateTime()
    }
}
