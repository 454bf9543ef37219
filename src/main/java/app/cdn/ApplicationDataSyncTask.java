/*
 * Fetches the application data list for one application id, language and platform through a
 * Retrofit CdnService call run synchronously on the calling thread. It replaces every stored
 * application-data row with the result and reports the outcome to a ReportObserver as an Event.
 * run() builds one event builder up front, tagged with the web-service type and a param carrying
 * the current language. Each path then finishes it with its own result: 0 after an HTTP success, 1
 * with the HTTP code on a non-success response, and 1 with the network source when execute()
 * throws IOException.
 */
package app.cdn;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.core.sfr.AppResources;
import app.ui.util.ConfigPicker;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;
import config.api.ReportObserver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This task synchronizes application data with CDN WebServices.
 * <p>
 * Data of interest are:
 * <li>the most recent version of application data</li>
 * </p>
 */
class ApplicationDataSyncTask implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationDataSyncTask.class);

    private final Context context;
    private final Retrofit retrofit;
    private final CdnDatabase database;
    private final ReportObserver callback;
    private final String applicationId;
    private final String platform;

    ApplicationDataSyncTask(@NonNull Context context,
                            @NonNull Retrofit retrofit,
                            @NonNull CdnDatabase database,
                            @NonNull ReportObserver callback,
                            @NonNull String applicationId,
                            @NonNull String platform) {
        this.context = context;
        this.retrofit = retrofit;
        this.database = database;
        this.callback = callback;
        this.applicationId = applicationId;
        this.platform = platform;
    }

    /**
     * Deletes before inserting so the table ends up holding exactly the fetched list. run() calls
     * this inside runInTransaction, so a failing insert rolls back the delete too instead of
     * leaving the table empty.
     */
    private void storeApplicationData(List<WsApplicationData> applicationDataList) {
        // clear the existing Application data
        database.appDataDao().deleteAll();
        // store the new one
        database.appDataDao().insertAll(applicationDataList);
    }

    @Override
    @WorkerThread
    public void run() {
        // The language is read once and used for both the event param and the request, so the
        // reported param always matches what was fetched.
        final String language = ConfigPicker.getLanguage();
        final Event.Builder eventBuilder = Event.builder().setWsType(context.getString(AppResources.applicationDataWsType)).
                putKeyValue("param", String.format(Locale.US, context.getString(AppResources.applicationDataParamFormat), language));

        try {
            final Call<List<WsApplicationData>> callResponse = retrofit.create(CdnService.class).
                    fetchApplicationData(applicationId, language, platform);

            // execute() blocks until the response arrives, which is why this runs on a worker
            // thread; connection or read failures surface as IOException and are caught below.
            final Response<List<WsApplicationData>> response = callResponse.execute();
            if (response.isSuccessful()) {
                // WS OK
                List<WsApplicationData> applicationData = response.body();
                // A successful response with a null body still reports result 0 but leaves the
                // stored rows untouched.
                if (applicationData != null) {
                    database.runInTransaction(() -> storeApplicationData(applicationData));
                }
                callback.onEvent(eventBuilder.
                        setWsResult(0).
                        build()
                );
            } else {
                // WS KO
                callback.onEvent(eventBuilder.
                        setWsResult(1).
                        setSourceAndCode(0, response.code()).
                        build()
                );
            }
        } catch (IOException e) {
            // WS failure
            callback.onEvent(eventBuilder.
                    setWsResult(1).
                    setNetworkSource().
                    build()
            );
        }
    }
}
