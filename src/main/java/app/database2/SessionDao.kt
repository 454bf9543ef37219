package app.database2

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.dalrera.android.services.core.internal.data.RealtimeTag
import com.dalrera.android.services.core.internal.data.Session
import com.dalrera.android.services.core.internal.data.Tag

/**
 * Interface/API to communicate with the Database for the [Session] and [Tag] tables
 */
@Dao
interface SessionDao {

    /**
     * Returns the current open session if any or null
     */
    @Query("SELECT * FROM session WHERE session_duration IS NULL ORDER BY session_id DESC LIMIT 1")
    suspend fun getOpenSession(): Session?

    /**
     * Returns the last 10 closed sessions
     */
    @Query("SELECT * FROM (SELECT * FROM session WHERE session_duration IS NOT NULL ORDER BY session_id desc LIMIT 10) ORDER BY session_id asc")
    fun getRecentClosedSessions(): List<Session>

    /**
     * Returns the last tags limited to 200 elements
     */
    @Query("SELECT * FROM (SELECT * FROM Tag WHERE tag_session_id=:sessionId ORDER by dbId desc LIMIT 200) ORDER by dbId asc")
    fun getRecentTags(sessionId: Long): List<Tag>

    /**
     * Sessions that have at least one tag of the given type, in ascending session_id order.
     */
    @Query("SELECT * FROM session WHERE session_id IN (SELECT DISTINCT tag_session_id FROM tag WHERE tag_type=:type) ORDER BY session_id asc")
    fun getSessionsWithTagType(type: String): List<Session>

    /**
     * Tags of one type within one session, ordered by dbId ascending.
     */
    @Query("SELECT DISTINCT *  FROM Tag WHERE tag_session_id=:sessionId AND tag_type=:type order by dbId asc")
    fun getTagsByType(sessionId: Long, type: String): List<Tag>

    @Query("SELECT count(*) FROM Tag WHERE tag_session_id=:sessionId")
    fun countTags(sessionId: Long): Int

    /**
     * Returns the realtime tag's number
     */
    @Query("SELECT count(*) FROM realtimetag")
    suspend fun countRealtimeTags(): Int

    /**
     * Uses the same subquery as trimRealtimeTags, so it counts what that call would delete. For
     * example, 250 rows with maxTagNumber 200 gives 50.
     */
    @Query("SELECT count(*) FROM realtimetag where dbId NOT IN (SELECT DISTINCT dbId  FROM realtimetag order by dbId asc limit :maxTagNumber)")
    fun countExcessRealtimeTags(maxTagNumber: Int): Int

    /**
     * A session counts as closed once session_duration is not NULL.
     */
    @Query("SELECT count(*) FROM session WHERE session_duration IS NOT NULL ")
    fun countClosedSessions(): Int

    /**
     * Returns at most limit rows, lowest dbId first.
     */
    @Query("SELECT DISTINCT * FROM realtimetag order by dbId asc limit :limit")
    suspend fun getRealtimeTags(limit: Int): List<RealtimeTag>

    /**
     * Inserts a [Session] into the database
     * @param session Session the session to report
     * @return the inserted session id
     */
    @Insert
    suspend fun insertSession(session: Session): Long

    @Insert
    suspend fun insertRealtimeTag(tag: RealtimeTag)

    /**
     * Delete closed sessions up to the given session id
     */
    @Query("DELETE FROM session WHERE session_id <= :session_id AND session_duration IS NOT NULL")
    fun deleteClosedSessionsBefore(session_id: Long)

    /**
     * Delete tags up to the given session id
     */
    @Query("DELETE FROM tag WHERE tag_session_id <= :sessionId")
    fun deleteTagsBefore(sessionId: Long)

    /**
     * Deletes closed session without tag
     */
    @Query("DELETE FROM session WHERE session_duration IS NOT NULL AND session_id IN (SELECT S.session_id FROM session S LEFT JOIN tag T ON S.session_id=T.tag_session_id WHERE T.tag_session_id IS NULL)")
    suspend fun deleteSessionsWithoutTags()

    /**
     * Keeps the maxTagNumber lowest dbIds and deletes the rest, so the newest tags are dropped.
     * Returns the number of rows deleted.
     */
    @Query("DELETE FROM realtimetag where dbId NOT IN (SELECT DISTINCT dbId  FROM realtimetag order by dbId asc limit :maxTagNumber)")
    suspend fun trimRealtimeTags(maxTagNumber: Int): Int

    /**
     * Returns how many of the given rows were deleted. Tags not in the table do not count.
     */
    @Delete
    suspend fun deleteRealtimeTags(tagList: List<RealtimeTag>): Int

    /**
     * Close the open session (generally there should be only one)
     */
    @Query("UPDATE session SET session_duration = (((:ts - session_ts) /1000) +1)  WHERE session_duration IS NULL")
    suspend fun closeSessions(ts: Long)

    /**
     * Inserts a [Tag] into the database
     * @param tag Tag the tag to be reported
     */
    @Insert
    suspend fun insertTag(tag: Tag)

    /**
     * Changes no row if sessionId matches no session.
     */
    @Query("UPDATE session SET session_rt_tags_count = :rtTagsCount WHERE session_id == :sessionId")
    suspend fun updateRtTagsCount(sessionId : Long, rtTagsCount : Int)

}
