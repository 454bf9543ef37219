package app.cdn;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.core.sfr.AppResources;
import app.ui.util.ConfigPicker;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;
import config.api.ReportObserver;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This task synchronizes splash picture files with CDN WebServices.
 * <p>
 * Data of interest are:
 * <li>The splash picture file according to all splash settings</li>
 * </p>
 */
class SplashPictureSyncTask implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(SplashPictureSyncTask.class);

    private final Context context;
    private final Retrofit retrofit;
    private final CdnDatabase database;
    private final ReportObserver callback;
    private final String clientId;
    private final @NonNull
    WsSplashSettingsData splashSettings;
    private final @NonNull
    WsSplashPicture splashPicture;

    /**
     * One task handles a single picture described by splashPicture, using the settings it belongs
     * to.
     */
    SplashPictureSyncTask(@NonNull Context context,
                          @NonNull Retrofit retrofit,
                          @NonNull CdnDatabase database,
                          @NonNull ReportObserver callback,
                          @NonNull String clientId,
                          @NonNull WsSplashSettingsData splashSettings,
                          @NonNull WsSplashPicture splashPicture) {
        this.context = context;
        this.retrofit = retrofit;
        this.database = database;
        this.callback = callback;
        this.clientId = clientId;
        this.splashSettings = splashSettings;
        this.splashPicture = splashPicture;
    }

    /**
     * A null result from pickDefault counts as no match, so nothing is downloaded.
     */
    private boolean matchesLanguage() {
        // check the splash picture language is compatible with settings at first
        String settingsLanguage = ConfigPicker.pickDefault(splashSettings.getLanguage());
        // if the splash picture language matches, we can continue
        return settingsLanguage != null && settingsLanguage.equals(splashPicture.language);
    }

    /**
     * A non-zero count means a picture with the same index, version, language and orientation
     * exists, so the download is skipped.
     */
    private boolean isAlreadyStored() {
        // Checking we don't have yet an image for the given index (order), version, language and orientation
        return database.splashDao().countPictures(splashPicture.index, splashPicture.version, splashPicture.language, splashPicture.orientation) != 0;
    }

    /**
     * The database check runs first, so the count query runs even when the language would reject
     * the picture.
     */
    @Override
    @WorkerThread
    public void run() {

        // if the splash picture language matches and there is no existing picture we can continue
        if (!isAlreadyStored() && matchesLanguage()) {
            // because there is a picture to download, we call the 'fetchSplashPicture' resources to get the actual file

            String orientation = splashPicture.orientation;
            // The picture index is a position in the settings image list. An index outside that
            // list throws IndexOutOfBoundsException, which the IOException handler below does not
            // catch.
            String name = splashSettings.getImages().get(splashPicture.index); // actual name of the picture file to download

            // pick the best server resolution according with the current display metrics
            final String resolution = ConfigPicker.pickClosestResolution(context, splashSettings.getSize());

            // The same formatted string is sent as the request parameter and reported as the event
            // "param".
            final String wsParam = String.format(Locale.US, context.getString(AppResources.splashPictureParamFormat), orientation, name);

            final Event.Builder eventBuilder = Event.builder().setWsType(context.getString(AppResources.splashPictureWsType)).
                    putKeyValue("param", wsParam);

            try {

                // Version and language come from the picture itself, not from the settings.
                final Call<ResponseBody> callResponse = retrofit.create(CdnService.class).
                        fetchSplashPicture(clientId, splashPicture.version, splashPicture.language, resolution, wsParam);

                final Response<ResponseBody> response = callResponse.execute();

                if (response.isSuccessful()) {
                    // WS OK
                    ResponseBody body = response.body();
                    if (body != null) {
                        // we have now the bytes that can be stored locally

                        splashPicture.image = body.bytes();
                        // The limit is 1,000,000 bytes. A 999,999-byte image is stored, while a
                        // 1,000,000-byte image is reported with source 3 and code -1.
                        if (splashPicture.image.length < 1 * 1000 * 1000) {
                            // if the file weight less than 1MO we can store it in the local database
                            database.splashDao().insertPicture(splashPicture);

                            callback.onEvent(eventBuilder.
                                    setWsResult(0).
                                    build());
                        } else {
                            callback.onEvent(eventBuilder.
                                    setWsResult(1).
                                    setSourceAndCode(3, -1).
                                    build());
                        }
                    } else {
                        // A successful response with a null body is reported with source 3 and
                        // code -2.
                        callback.onEvent(eventBuilder.
                                setWsResult(1).
                                setSourceAndCode(3, -2).
                                build());
                    }
                } else {
                    // WS KO
                    callback.onEvent(eventBuilder.
                            setWsResult(1).
                            setSourceAndCode(0, response.code()).
                            build());
                }
            } catch (IOException e) {
                // WS failure
                callback.onEvent(eventBuilder.
                        setWsResult(1).
                        setNetworkSource().
                        setThrowable(e).
                        build());
            }
        }
    }
}
