package app.splash;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;

import java.util.List;

/**
 * Room DAO for the application list received from the CDN.
 */
@Dao
public interface AppDataDao {

    /**
     * Emits again whenever the table changes.
     */
    @Query("SELECT * FROM dalrera_core_sfr_application")
    LiveData<List<WsApplicationData>> getAll();

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<WsApplicationData> applicationDataList);

    @WorkerThread
    @Query("DELETE FROM dalrera_core_sfr_application")
    void deleteAll();
}
