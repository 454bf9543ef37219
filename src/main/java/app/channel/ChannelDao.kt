/*
 * Declares the Room queries on the channel table: replacing inserts, a full delete, lookups by EPG
 * id or by a list of ids, and the whole list ordered by number in suspend, LiveData and Flow form.
 */
package app.channel

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.channel.model.ChannelEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO of the channel table, implemented by [ChannelDaoImpl].
 */
@Dao
interface ChannelDao {

    /**
     * REPLACE overwrites a row that clashes on a unique key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg channels: ChannelEntity)

    @Query("DELETE FROM channel")
    suspend fun deleteAll(): Int

    /**
     * Returns null when no channel has that epg_id.
     */
    @Query("SELECT * FROM channel WHERE epg_id = :epgId")
    suspend fun getByEpgId(epgId: String): ChannelEntity?

    @Query("SELECT * FROM channel ORDER BY number ASC")
    fun observeAll(): LiveData<List<ChannelEntity>>

    @Query("SELECT * FROM channel ORDER BY number ASC")
    suspend fun getAll(): List<ChannelEntity>

    @Query("SELECT * FROM channel WHERE id IN (:ids) ORDER BY number ASC")
    suspend fun getByIds(ids: List<String>): List<ChannelEntity>

    @Query("SELECT * FROM channel ORDER BY number ASC")
    fun observeAllFlow(): Flow<List<ChannelEntity>>
}
