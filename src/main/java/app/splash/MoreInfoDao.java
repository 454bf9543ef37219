package app.splash;

import androidx.annotation.WorkerThread;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Room DAO for the more-info files. Every call blocks, so it must run off the main thread.
 */
@Dao
public interface MoreInfoDao {

    @WorkerThread
    @Query("SELECT * FROM dalrera_core_sfr_more_info WHERE device=:device AND type=:type")
    List<MoreInfo> getMoreInfoList(String device, String type);

    @WorkerThread
    @Query("SELECT count(*) FROM dalrera_core_sfr_more_info")
    int getCount();

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MoreInfo> moreInfoList);

    @WorkerThread
    @Query("DELETE FROM dalrera_core_sfr_more_info")
    void deleteAll();
}
