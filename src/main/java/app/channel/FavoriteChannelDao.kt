/*
 * Declares adding, removing and clearing favourites, plus reading their channel ids once, as a
 * Flow or as LiveData.
 */
package app.channel

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.channel.model.FavoriteChannel
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO of the favorite_channel table: the ids of the user's favourite channels.
 */
@Dao
interface FavoriteChannelDao {

    /**
     * channel_id is the primary key, so adding a channel that is already a favourite replaces its
     * row rather than duplicating it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favoriteChannel: FavoriteChannel)

    /**
     * Removes the row whose channel_id matches.
     */
    @Delete
    suspend fun delete(favoriteChannel: FavoriteChannel)

    @Query("DELETE FROM favorite_channel")
    suspend fun deleteAll(): Int

    @Query("SELECT channel_id FROM favorite_channel")
    suspend fun getFavoriteIds(): List<String>

    @Query("SELECT channel_id FROM favorite_channel")
    fun observeFavoriteIds(): Flow<List<String>>

    @Query("SELECT channel_id FROM favorite_channel")
    fun observeFavoriteIdsLiveData(): LiveData<List<String>>
}
