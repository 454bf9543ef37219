/*
 * Declares Room queries and inserts for the cached app-start data: configuration entries, the
 * latest init response and status, a poll flag pair and a GAdId record. Readers that pick "latest"
 * order by descending id, so they rely on each insert getting a higher id than the rows before it.
 */
package app.database2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import app.model.FlagRecord;
import app.model.SettingEntry2;

import com.dalrera.android.services.common.api.data.Status;
import com.dalrera.android.services.core.internal.data.Polls;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsInitApp;

@Dao
public interface AppInitDao {

    /**
     * If several rows share the key, ordering by name and keeping one row makes the choice
     * repeatable; with no match the result is null.
     */
    @Nullable
    @WorkerThread
    @Transaction
    @Query("SELECT value FROM ConfigurationEntry WHERE `key`=:key ORDER BY name limit 1")
    String getConfigurationValue(String key);

    /**
     * Same query as the blocking read, but wrapped in LiveData so observers see the value again
     * whenever the table changes.
     */
    @NonNull
    @UiThread
    @Transaction
    @Query("SELECT value FROM ConfigurationEntry WHERE `key`=:key ORDER BY name limit 1")
    LiveData<String> getConfigurationValueLiveData(String key);

    @Query("SELECT server_timestamp, device_timestamp FROM init_app_response ORDER BY id DESC LIMIT 1")
    ServerResponse getServerResponse();

    @Query("SELECT id, app_action, message, url, count FROM init_app_status ORDER BY id DESC LIMIT 1")
    Status getAppStatus();

    @Query("SELECT id, app_action, message, url, count FROM init_app_status ORDER BY id DESC LIMIT 1")
    LiveData<Status> getAppStatusLiveData();

    @Query("SELECT nps, redirectToStore FROM init_app_response ORDER BY id DESC LIMIT 1")
    LiveData<Polls> getPollsLiveData();

    /**
     * Takes whichever row SQLite returns first, with no ordering.
     */
    @Query("SELECT * FROM GAdId LIMIT 1")
    FlagRecord getGAdId();

    /**
     * REPLACE means a row that conflicts on a key is overwritten rather than raising an error; the
     * returned array holds each inserted row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long[] insertAll(SettingEntry2 ... entries);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGAdId(FlagRecord flagRecord);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAppStatus(Status status);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAppResponse(WsInitApp.Response response);

    @Query("DELETE FROM init_app_response")
    void deleteAppResponses();

    @Query("DELETE FROM init_app_status")
    void deleteAppStatuses();


    /**
     * Returns the number of rows removed, so 0 means the table was already empty.
     */
    @Query("DELETE FROM configurationentry")
    int deleteAllConfigurationEntries();
}
