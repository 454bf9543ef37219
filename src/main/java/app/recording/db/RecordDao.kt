/*
 * Room DAO for record_entity, adding to BaseDao's writes: lookups by ids or by EPG and diffusion
 * ids, a full wipe, and a LiveData view of the table.
 */
package app.recording.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import app.recording.model.RecordEntity

@Dao
interface RecordDao: BaseDao<RecordEntity> {
  @Query("SELECT * FROM record_entity WHERE recording_id IN (:recordingIds)")
  suspend fun getRecordsByIds(recordingIds: List<String>): List<RecordEntity>

  /**
   * The LiveData re-emits the full list whenever record_entity changes.
   */
  @Query("SELECT * FROM record_entity")
  fun observeAllRecords(): LiveData<List<RecordEntity>>

  @Query("DELETE FROM record_entity")
  suspend fun deleteAllRecords()

  /**
   * Yields null when no row matches both ids.
   */
  @Query("SELECT * FROM record_entity WHERE diffusion_id = :diffusionId AND epg_id = :epgId")
  suspend fun getRecordByDiffusionIdAndEpgId(diffusionId: String, epgId: String): RecordEntity?

  @Query("SELECT * FROM record_entity WHERE epg_id = :epgId AND begin_timestamp <= :programStartTs AND end_timestamp >= :programEndTs LIMIT 1")
  suspend fun getRecordByEpgIdAndTimeRange(
    epgId: String,
    programStartTs: Long,
    programEndTs: Long
  ): RecordEntity?
}
