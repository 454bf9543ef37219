/*
 * Declares Room access to a single request configuration row and to stored web-service results,
 * read back per service. Each insert replaces any conflicting row.
 */
package app.database2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.WsResult;

@Dao
public interface RequestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConfiguration(@NonNull RequestConfiguration requestConfiguration);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertResult(@NonNull WsResult wsResult);

    /**
     * Takes whichever row SQLite returns first, with no ordering; returns null when the table is
     * empty.
     */
    @Nullable
    @Query("SELECT * from RequestConfiguration LIMIT 1")
    RequestConfiguration getConfiguration();

    /**
     * Picks the newest result for one service by local timestamp; returns null when the service
     * has none.
     */
    @Nullable
    @Query("SELECT * from WsResult WHERE service=:service ORDER BY local_ts desc LIMIT 1")
    WsResult getLatestResult(int service);
}
