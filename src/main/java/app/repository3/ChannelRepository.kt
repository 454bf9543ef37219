/*
 * Contract for channel data: observable channel and thematic lists, lookups by EPG id or replay
 * catalog, stepping to the next or previous channel, favorites, restart streams and refreshes of
 * the channel list. Network-backed operations return Outcome with failures typed as
 * ApiResult<AppError>, while lookups return nullable channels or plain lists.
 */
package app.repository3

import androidx.lifecycle.LiveData
import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.RestartStreams
import kotlinx.coroutines.flow.Flow

interface ChannelRepository {

    fun getChannelsByThematic(thematic: ChannelThematic?): LiveData<List<Channel>>

    suspend fun fetchChannelByEpgId(epgId: String): Channel?

    suspend fun getChannels(filterWithAccess: Boolean): List<Channel>

    /**
     * Each emitted pair couples a channel with a Boolean flag, delivered as a Flow rather than
     * LiveData.
     */
    fun observeFavoriteChannels(): Flow<List<Pair<Channel, Boolean>>>

    suspend fun clearFavorites(deleteFavoriteChannels: Boolean)

    /**
     * Both filters are nullable Booleans, so callers may pass null besides true or false; the
     * result itself is nullable.
     */
    fun getNextChannel(
        currentChannelNumber: Int,
        withAccess: Boolean?,
        withStreamAvailable: Boolean?
    ): Channel?

    fun getAllChannels(): LiveData<List<Channel>>

    /**
     * Non-suspending, unlike fetchChannelByEpgId, so it can be called outside a coroutine.
     */
    fun getChannelByEpgId(epgId: String): Channel?

    fun getPreviousChannel(
        currentChannelNumber: Int,
        withAccess: Boolean?,
        withStreamAvailable: Boolean?
    ): Channel?

    fun getChannelsByReplayCatalogId(replayCatalogId: String): List<Channel>

    /**
     * Only programStartTs is required; programEndTs may be null, and success carries
     * RestartStreams.
     */
    suspend fun restartStream(
        startOverId: String,
        programStartTs: Long,
        programEndTs: Long?
    ): Outcome<RestartStreams, ApiResult<AppError>>

    /**
     * Without an argument forceUpdate is false, the non-forced update; failures are typed as
     * ApiResult<AppError>.
     */
    suspend fun updateChannels(forceUpdate: Boolean = false): Outcome<Unit, ApiResult<AppError>>

    /**
     * Success carries Unit, so callers only inspect the failure side.
     */
    suspend fun setChannelFavorite(
        channelId: String,
        isFavorite: Boolean
    ): Outcome<Unit, ApiResult<AppError>>

    fun getThematics(): LiveData<List<ChannelThematic>>
}
