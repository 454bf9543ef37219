/*
 * Declares the Room queries over two tables: one holds splash settings rows, the other holds
 * picture blobs tagged with version, index, language and orientation. Every method is marked for
 * worker threads because Room runs these calls synchronously.
 */
package app.splash;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;

@Dao
public interface SplashDao {

    /* ------------- Settings  ------------- */

    @WorkerThread
    @Nullable
    @Query("SELECT * FROM dalrera_core_sfr_splash_settings ORDER BY splash_version DESC LIMIT 1")
    WsSplashSettingsData getSettings();

    /**
     * REPLACE makes an insert that hits a key conflict overwrite the stored row instead of
     * failing.
     */
    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSettings(WsSplashSettingsData settingsData);

    @WorkerThread
    @Query("DELETE FROM dalrera_core_sfr_splash_settings")
    void deleteSettings();

    /* ------------- Pictures ------------- */

    @WorkerThread
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPicture(WsSplashPicture picture);

    /**
     * The comparison is strict: passing 5 removes every version below 5 and keeps version 5 and
     * newer.
     */
    @WorkerThread
    @Query("DELETE FROM dalrera_core_sfr_splash_pictures WHERE version < :splashVersion")
    void deletePicturesBefore(final int splashVersion);

    /**
     * There is no WHERE clause, so every settings row gets its run counter raised by one.
     */
    @WorkerThread
    @Query("UPDATE dalrera_core_sfr_splash_settings SET splash_run=splash_run+1")
    void incrementSplashRun();

    /**
     * The aggregate yields a single row, so LIMIT 1 does not cap the count. Rows whose image is
     * NULL are not counted.
     */
    @WorkerThread
    @Query("SELECT count(image_index) FROM dalrera_core_sfr_splash_pictures WHERE image_index=:index AND version=:version AND language=:language AND orientation=:orientation AND image NOT NULL LIMIT 1")
    int countPictures(final int index, final int version, final String language, final String orientation);
}
