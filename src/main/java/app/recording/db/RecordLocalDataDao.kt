/*
 * Room DAO for per-recording local data: prune by kept ids, wipe all, or fetch one row.
 */
package app.recording.db

import androidx.room.Dao
import androidx.room.Query
import app.recording.model.RecordLocalDataEntity

@Dao
interface RecordLocalDataDao: BaseDao<RecordLocalDataEntity> {

  /**
   * An empty ids list deletes every row, since NOT IN () matches all.
   */
  @Query("DELETE from record_local_data_entity WHERE recording_id NOT IN (:ids)")
  suspend fun deleteRecordLocalDataNotIn(ids: List<String>)

  @Query("DELETE FROM record_local_data_entity")
  suspend fun deleteAllRecordLocalData()

  @Query("SELECT * FROM record_local_data_entity WHERE recording_id = :recordingId LIMIT 1")
  suspend fun getRecordLocalDataByRecordingId(recordingId: String): RecordLocalDataEntity?
}
