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

    fun observeChannelsByThematic(thematic: ChannelThematic): LiveData<List<Channel>>

    suspend fun getChannelByEpgId(epgId: String): Channel?

    suspend fun getChannels(filterWithAccess: Boolean): List<Channel>

    fun observeChannelsWithFavoriteState(): Flow<List<Pair<Channel, Boolean>>>

    suspend fun clearFavorites(deleteFavoriteChannels: Boolean)

    /**
     * Both filters are nullable Booleans, so each takes three states: true, false or null.
     */
    fun getNextChannel(
        currentChannelNumber: Int,
        withAccess: Boolean?,
        withStreamAvailable: Boolean?
    ): Channel?

    fun observeChannels(): LiveData<List<Channel>>

    /**
     * Non-suspending, unlike getChannelByEpgId, so it can be called outside a coroutine.
     */
    fun findChannelByEpgId(epgId: String): Channel?

    fun getPreviousChannel(
        currentChannelNumber: Int,
        withAccess: Boolean?,
        withStreamAvailable: Boolean?
    ): Channel?

    fun getChannelsByReplayCatalogId(replayCatalogId: String): List<Channel>

    suspend fun getRestartStreams(
        startOverId: String,
        programStartTs: Long,
        programEndTs: Long?
    ): Outcome<RestartStreams, ApiResult.AppError<AppError>>

    /**
     * Without an argument forceUpdate is false, the non-forced update; failures are typed as
     * ApiResult.AppError<AppError>.
     */
    suspend fun updateChannels(forceUpdate: Boolean = false): Outcome<Unit, ApiResult.AppError<AppError>>

    suspend fun setFavorite(
        channelId: String,
        isFavorite: Boolean
    ): Outcome<Unit, ApiResult.AppError<AppError>>

    fun observeThematics(): LiveData<List<ChannelThematic>>
}
