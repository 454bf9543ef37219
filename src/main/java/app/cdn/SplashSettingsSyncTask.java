package app.cdn;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.core.sfr.AppResources;
import app.splash.SplashDao;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;
import config.api.ReportObserver;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This task synchronizes "splash" settings with CDN WebServices.
 * <p>
 * Data of interest are:
 * <li>The splash version: defines an unique identifier for the splash settings and the files</li>
 * <li>the list of splash picture files which must be stored locally for splash displaying</li>
 * </p>
 *
 */
class SplashSettingsSyncTask implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(SplashSettingsSyncTask.class);

    private final Context context;
    private final Retrofit retrofit;
    private final CdnDatabase database;
    private final ReportObserver callback;
    private final String clientId;

    /**
     * One instance fetches the splash settings for a single client id.
     */
    SplashSettingsSyncTask(@NonNull Context context,
                           @NonNull Retrofit retrofit,
                           @NonNull CdnDatabase database,
                           @NonNull ReportObserver callback,
                           @NonNull String clientId) {
        this.context = context;
        this.retrofit = retrofit;
        this.database = database;
        this.callback = callback;
        this.clientId = clientId;
    }

    /**
     * Settings are replaced only when none are stored or the fetched version is strictly greater.
     * With version 3 stored, fetching 3 changes nothing and sends no event, while fetching 4
     * replaces them. With nothing stored and a null body, the delete runs and no event is sent.
     */
    @WorkerThread
    private void updateSplashSettings(@NonNull final SplashDao tutorialDao,
                                      @Nullable WsSplashSettingsData splashSettings,
                                      @NonNull Event.Builder eventBuilder) {

        // Retrieve the splash settings that are actually in use
        final WsSplashSettingsData refSplashSettings = tutorialDao.getSettings();
        // update when nothing is stored yet or when the new settings have a greater version than the stored ones
        if (refSplashSettings == null || (splashSettings != null && splashSettings.getSplashVersion() > refSplashSettings.getSplashVersion())) {
            // Delete all splash settings in local database
            tutorialDao.deleteSettings();
            // Older pictures are pruned even when the new settings fail isValid. In that case no
            // settings remain stored afterwards.
            if (splashSettings != null) {
                // Delete pictures of older splash versions
                tutorialDao.deletePicturesBefore(splashSettings.getSplashVersionInt());
                if (splashSettings.isValid()) {
                    // Add the new version of splash settings to the local database
                    tutorialDao.insertSettings(splashSettings);

                    callback.onEvent(eventBuilder.
                            setWsResult(0).
                            setInfo(String.format(Locale.US, context.getString(AppResources.splashSettingsInfoFormat), splashSettings.getSplashVersionInt())).
                            build());
                } else {
                    // Invalid settings are reported with source 3 and code -1, and the error
                    // message carries the version.
                    callback.onEvent(eventBuilder.
                            setWsResult(1).
                            setSourceAndCode(3, -1).
                            setErrorMessage(String.format(Locale.US, context.getString(AppResources.splashSettingsErrorFormat), splashSettings.getSplashVersionInt())).
                            build());
                }
            }
        }
    }

    private void saveSplashSettings(WsSplashSettingsData splashSettings, Event.Builder eventBuilder) {
        updateSplashSettings(database.splashDao(), splashSettings, eventBuilder);
    }

    @Override
    @WorkerThread
    public void run() {

        final Event.Builder eventBuilder = Event.builder().setWsType(context.getString(AppResources.splashSettingsWsType));

        // Assigned only on the success path. Every other path returns, which keeps the variable
        // effectively final for the lambda below.
        WsSplashSettingsData splashSettings;
        try {
            final Call<WsSplashSettingsData> callResponse = retrofit.create(CdnService.class).fetchSplashSettings(clientId);
            final Response<WsSplashSettingsData> response = callResponse.execute();

            if (response.isSuccessful()) {
                // WS OK
                splashSettings = response.body();
            } else {
                // WS KO
                callback.onEvent(eventBuilder.
                        setWsResult(1).
                        setSourceAndCode(0, response.code()).
                        build());

                return;
            }
        } catch (IOException e) {
            // WS failure
            callback.onEvent(eventBuilder.
                    setWsResult(1).
                    setNetworkSource().
                    setThrowable(e).
                    build()
            );
            return;
        }

        try {
            // The success or invalid event is sent from inside the transaction. A null body also
            // reaches here and goes through the version check.
            database.runInTransaction(() -> saveSplashSettings(splashSettings, eventBuilder)
            );
        } catch (Exception e) {
            // A storage exception is reported with source 3 and code -2.
            callback.onEvent(eventBuilder.
                    setWsResult(1).
                    setSourceAndCode(3, -2).
                    build());
        }
    }
}
