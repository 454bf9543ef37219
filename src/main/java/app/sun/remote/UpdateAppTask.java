/*
 * Sends an app-update request with Basic credentials from the token provider and, on success,
 * replaces the stored identities and records an update result inside one runInTransaction call.
 * Unlike ReportUsageTask it returns nothing, so outcomes show only as stored WsResult rows and
 * reported events. An HTTP error body is converted, marked as failed service 1 and stored. A
 * network failure stores a result with error type 1, and any other throwable is only reported.
 */
package app.sun.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest;
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse;
import com.dalrera.android.services.core.remote.api.SunService;

import app.database2.IdentityDao;
import app.database2.RequestDao;
import app.event.SunDatabaseRepository;
import app.services.core.EventReporterProvider;
import app.services.core.ServicesCore;
import app.services.core.StringIds;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UpdateAppTask implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(UpdateAppTask.class);

    private final Context context;
    private final Retrofit retrofit;
    private final SunDatabaseRepository databaseProvider;
    private final ServicesCore.TokenProvider identityProvider;
    private final UpdateAppRequest request;

    UpdateAppTask(@NonNull Context context,
                  @NonNull Retrofit retrofit,
                  @NonNull SunDatabaseRepository dbProvider,
                  @NonNull ServicesCore.TokenProvider identityProvider,
                  @NonNull UpdateAppRequest request) {
        this.context = context;
        this.retrofit = retrofit;
        this.databaseProvider = dbProvider;
        this.identityProvider = identityProvider;
        this.request = request;
    }

    private void persistUpdate(SunDatabase database, UpdateAppResponse response) {
         // getPushConfigurationDao supplies the IdentityDao that saveUpdate clears and refills.
         saveUpdate(database.getPushConfigurationDao(), database.getRequestConfigurationDao(), response);
    }

    @WorkerThread
    private void saveUpdate(@NonNull IdentityDao identityDao,
            @NonNull RequestDao requestDao,
            UpdateAppResponse response) {

        // The delete runs before the insert, so the newly mapped identities are not removed by it
        // and the set stored under 0 is replaced on each successful run.
        identityDao.deleteIdentitiesByCategory(0);
        identityDao.insertIdentities(ResponseMapper.toIdentities(response));
        requestDao.insertResult(ResponseMapper.toUpdateAppResult(response));
    }

    @Override
    @WorkerThread
    public void run() {

        SunDatabase database = databaseProvider.getDatabase();

        Event.Builder eventBuilder =  Event.builder()
                .setType(context.getString(StringIds.event_update_app));
        // Only assigned in the IOException branch, where it is stored, since run() returns
        // nothing.
        WsResult result = null;

        // execute request and persist
        try {

            // Execute
            SunService service = retrofit.create(SunService.class);
            // The access token is the Basic user name and the refresh token the password;
            // execute() below blocks the calling thread.
            Call<UpdateAppResponse> call = service.fetchUpdateApp(Credentials.basic(identityProvider.getAccessToken(), identityProvider.getRefreshToken()), request);
            Response<UpdateAppResponse> quickCheckResponse = call.execute();
            if (quickCheckResponse.isSuccessful()) {

                // Body
                UpdateAppResponse responseBody = quickCheckResponse.body();
                // A successful response without a body skips the save but still reports success
                // below.
                if (responseBody != null) {

                    // Save
                    try {
                        database.runInTransaction(() -> persistUpdate(database, responseBody));
                    } catch (Exception iae) {
                        EventReporterProvider.get().report(
                                eventBuilder.setWsResult(1)
                                        .setSourceAndCode(3, -1)
                                        .build()
                        );
                        // Returning here keeps the success event below from being sent after a
                        // failed save.
                        return;
                    }
                }
                EventReporterProvider.get().report(
                        eventBuilder.setWsResult(0)
                                .build()
                );

            } else {

                // Error
                ResponseBody errorBody = quickCheckResponse.errorBody();
                if (errorBody != null) {
                    // A converter IOException from an unreadable error body lands in the
                    // network-failure branch below.
                    WsResult responseBody = retrofit.<WsResult>responseBodyConverter(WsResult.class, new Annotation[0]).convert(errorBody);
                    if (responseBody == null) {
                        responseBody = new WsResult();
                    }
                    // Service 1 and the failure flag override whatever the body held; unlike
                    // ReportUsageTask, the event below is reported here as well.
                    responseBody.service = 1;
                    responseBody.isSuccessful = false;
                    database.getRequestConfigurationDao().insertResult(responseBody);
                }

                // EVENT
                EventReporterProvider.get().report(
                        eventBuilder.setWsResult(1)
                                .setSourceAndCode(0, quickCheckResponse.code())
                                .build()
                );

            }

        } catch (IOException e) {
            result = new WsResult.Builder(1, false)
                    .withErrorType(1)
                    .build();
            database.getRequestConfigurationDao().insertResult(result);

            // EVENT
            EventReporterProvider.get().report(
                    eventBuilder.setWsResult(1)
                            .setNetworkSource()
                            .setThrowable(e)
                            .build()
            );

        } catch(Throwable throwable) {

            // EVENT
            EventReporterProvider.get().report(
                    eventBuilder.setWsResult(1)
                            .setSourceAndCode(3, -2)
                            .setThrowable(throwable)
                            .build()
            );
        }
    }

}
