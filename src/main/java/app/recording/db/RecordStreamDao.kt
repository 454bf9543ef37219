/*
 * Room DAO for stream rows; beyond BaseDao's writes it only clears the whole table.
 */
package app.recording.db

import androidx.room.Dao
import androidx.room.Query
import app.recording.model.RecordStreamEntity

@Dao
interface RecordStreamDao: BaseDao<RecordStreamEntity> {
    @Query("DELETE FROM record_stream_entity")
    suspend fun deleteAllRecordStreams()
}
