package app.repository3

import androidx.lifecycle.LiveData
import app.model2.AppError
import app.model.ApiResult
import app.model.Outcome
import com.dalrera.android.tv.live.model.Program

/**
 * getProgramsAround and getProgramsAroundLocal share parameters and documentation; only the Local
 * suffix tells them apart. With defaults, updateEpg() makes a non-forced update and
 * getNowProgram(id) checks the EPG is up to date first. Lookups come back as lists or a nullable
 * Program, while updateEpg reports failure through Outcome with ApiResult<AppError>.
 */
interface ProgramRepository {

  /** Return the last updated time. */
  suspend fun getLastUpdateTime(): Long?

  /** Observe and return the last updated time. */
  fun observeLastUpdateTime(): LiveData<Long?>

  /**
   * Get the programs for the channel identified in the param [channelEpgId], for a period around
   * [dateMs] of the specified [programsBeforeCount] number of programs before and
   * [programsAfterCount] number of programs after.
   */
  suspend fun getProgramsAround(
    channelEpgId: String,
    dateMs: Long,
    programsBeforeCount: Int,
    programsAfterCount: Int
  ): List<Program>

  /**
   * Get the programs for the channel identified in the param [channelEpgId], for a time range
   * between the timestamp in [startDateMs] and [endDateMs]
   */
  suspend fun getProgramsBetween(
    channelEpgId: String,
    startDateMs: Long,
    endDateMs: Long
  ): List<Program>

  /**
   * Get the programs for the channel identified in the param [channelEpgId], for a period around
   * [dateMs] of the specified [programsBeforeCount] number of programs before and
   * [programsAfterCount] number of programs after.
   */
  suspend fun getProgramsAroundLocal(
    channelEpgId: String,
    dateMs: Long,
    programsBeforeCount: Int,
    programsAfterCount: Int
  ): List<Program>

  /**
   * Get the program for the channel identified in the param [channelEpgId] at given param [dateMs]
   */
  suspend fun getProgramAt(channelEpgId: String, dateMs: Long): Program?

  /**
   * Update the EPG data. The [forceUpdate] parameter at `true` forces the update.
   */
  suspend fun updateEpg(forceUpdate: Boolean = false): Outcome<Unit, ApiResult<AppError>>

  /**
   * Get current EPG for the channel whose epgId is [channelEpgId]
   *
   * @param checkIfEpgUpToDate whether the EPG is checked to be up to date first
   */
  suspend fun getNowProgram(
    channelEpgId: String,
    checkIfEpgUpToDate: Boolean = true
  ): Program?

  suspend fun getProgramsByPlurimediaId(plurimediaId: String, channelEpgId: String): List<Program>
}
