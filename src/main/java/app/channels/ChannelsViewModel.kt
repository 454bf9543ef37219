/*
 * Drives a channel list from a text filter and a loading flag. getAllChannels restarts the
 * repository's favorite-channel stream each time the filter changes, keeps channels matching by
 * title or number, and wraps each in a Gen8Channel carrying its favorite flag and a rights flag
 * from the record repository fetched at init. Favorite toggles flip the wrapper first, then
 * persist through the channel repository on the IO dispatcher. The companion factory builds the
 * model from the application's session manager.
 */
package app.channels

import android.text.TextUtils
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.extension.removeDiacritics
import recorddto.ChannelRightsDto
import r7.RecordRepository
import upvr.UpvrRecordFactory
import app.repository3.ChannelRepository
import com.dalrera.android.tv.live.model.Channel
import com.welvelia.android.gen8.core.Gen8Application
import gen8.Gen8Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class ChannelsViewModel(
    private val liveChannelsDataService: ChannelRepository,
    private val upvrRecordFactory: UpvrRecordFactory
) : ViewModel() {

    private val filterFlow = MutableStateFlow("")
    /**
     * Compose state, so composables reading getLoading recompose when setLoading changes it.
     */
    private val loadingState = mutableStateOf(false)

    /**
     * Filled asynchronously by init; until then rights checks in getAllChannels fall back to
     * false.
     */
    private var currentRecord: RecordRepository? = null

    init {
        viewModelScope.launch {
            // The loading flag is set once from isSyncing here and is not refreshed later by this
            // class; a null repository means not loading.
            currentRecord = upvrRecordFactory.getRecordRepository()
            val record = currentRecord
            if (record == null) {
                setLoading(false)
            } else {
                setLoading(record.isSyncing())
            }
        }
    }

    /**
     * flatMapLatest drops the previous repository subscription when a new filter arrives, so only
     * the latest filter's results are emitted.
     */
    fun getAllChannels(): Flow<List<Gen8Channel>> = filterFlow
        .flatMapLatest { rawFilter: String ->
            liveChannelsDataService.observeFavoriteChannels()
                .map { favoriteChannels: List<Pair<Channel, Boolean>> ->
                    favoriteChannels.filter {
                        // The filter is trimmed and passed through removeDiacritics for every
                        // channel; e.g. " 12 " becomes "12", and a blank filter keeps every
                        // channel.
                        rawFilter.trim().removeDiacritics().let { filter ->
                            if (filter.isEmpty()) true
                            else {
                                // Case-insensitive substring match on the title after both sides
                                // pass through removeDiacritics.
                                it.first.title.removeDiacritics().contains(filter, true)
                                        || (try {
                                    // A digit-only filter also matches the channel number; a digit
                                    // string too long for Int makes toInt throw, which the catch
                                    // turns into no match.
                                    TextUtils.isDigitsOnly(filter) && filter.toInt() == it.first.getNumber()
                                } catch (e: Exception) {
                                    false
                                })
                            }
                        }
                    }.map {
                        // Rights are checked per channel with its epgId, access and npvr flags;
                        // with no record repository yet, the flag is false.
                        Gen8Channel(it.first, it.second, currentRecord?.hasChannelRights(
                            ChannelRightsDto(it.first.epgId, it.first.isAccess, it.first.isNpvr)
                        ) ?: false)
                    }
                }
        }

    /**
     * Exposes the mutable flow itself, so callers can write the filter directly, bypassing
     * setFilter.
     */
    fun getFilterFlow(): MutableStateFlow<String> = filterFlow

    fun getLoading(): Boolean = loadingState.value

    fun setLoading(loading: Boolean) {
        loadingState.value = loading
    }

    fun setFilter(filter: String) {
        // StateFlow ignores a value equal to the current one, so repeating the same filter does
        // not restart the channel stream.
        filterFlow.update { filter }
    }

    fun toggleChannelFavoriteStatus(channel: Gen8Channel) {
        viewModelScope.launch(Dispatchers.IO) {
            // The new state is the inverse of the wrapper's current flag; the wrapper is changed
            // before the repository call, which then reads it back.
            val isFavorite = !channel.isFavorite()
            channel.setFavorite(isFavorite)
            liveChannelsDataService.setChannelFavorite(channel.internalChannel.id, channel.isFavorite())
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(ChannelsViewModel::class.java)

        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws if the extras lack the application or if the application is not a
                // Gen8Application.
                val app = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Gen8Application
                val injector = app.getSessionManager()

                return ChannelsViewModel(
                    injector.channelRepository,
                    injector.upvrRecordFactory
                ) as T
            }
        }

        fun getFactory() = FACTORY
    }
}
