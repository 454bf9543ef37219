/*
 * Room data-access interface for the identity and DbPushConfiguration tables. Reads return only
 * category 1 identities, as a list, as LiveData or as DbIdentity rows. Inserts replace rows on a
 * key conflict, and push settings are read per connector either whole or as a three-column
 * summary.
 */
package app.database2;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.core.internal.data.DbPushConfiguration;
import com.dalrera.android.services.core.internal.data.db.DbIdentity;

import app.model.PushConfiguration;

import java.util.List;

@Dao
public interface IdentityDao {
    @Query("SELECT * from identity where category=1")
    List<Identity> getAllIdentities();

    @Query("SELECT * from identity where category=1")
    LiveData<List<Identity>> observeIdentities();

    @Query("SELECT * from identity where category=1")
    List<DbIdentity> getAllDbIdentities();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIdentities(DbIdentity... identities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPushConfiguration(DbPushConfiguration configuration);

    /**
     * Unlike the reads, the category here is a parameter, so rows of any category can be cleared.
     */
    @Query("DELETE FROM identity where category=:category")
    void deleteIdentitiesByCategory(int category);

    @Query("SELECT push_configuration_connector, push_configuration_token, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=:connector")
    PushConfiguration getPushConfigurationSummary(String connector);

    @Query("SELECT * from DbPushConfiguration where push_configuration_connector=:connector")
    DbPushConfiguration getPushConfiguration(String connector);

    @Query("SELECT push_configuration_connector, push_configuration_token, push_configuration_system_enabled from DbPushConfiguration where push_configuration_connector=:connector")
    LiveData<PushConfiguration> observePushConfigurationSummary(String connector);

    /**
     * The update ignores the connector and touches only rows whose flag differs, so the returned
     * count is the number actually changed. A null argument matches no rows, because SQL
     * comparisons with NULL are never true.
     */
    @Query("UPDATE DbPushConfiguration SET push_configuration_system_enabled=:pushConfigSystemEnabled WHERE push_configuration_system_enabled != :pushConfigSystemEnabled")
    int updatePushConfigSystemEnabled(Boolean pushConfigSystemEnabled);

}
