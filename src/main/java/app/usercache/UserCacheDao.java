/*
 * Declares the Room operations on user_cache: insert and update with REPLACE conflict handling,
 * plus a lookup by user id and data id.
 */
package app.usercache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface UserCacheDao {

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(UserCache userCache);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(UserCache userCache);

    /**
     * Returns null when no row matches. If several rows match, the implementation maps only the
     * first.
     */
    @Query("SELECT * FROM user_cache where user_id = :userId and data_id = :dataId")
    UserCache getByUserAndData(String userId, String dataId);
}
