/*
 * Sends the pending usage report to the remote service and turns the outcome into the WsResult
 * that call() returns. On success the response is persisted and the reported sessions are cleared
 * inside one runInTransaction call. An HTTP error body is converted, stored and returned at once,
 * and network failures store a result with error type 1. Success, persist failure, bodiless HTTP
 * errors and IOExceptions each report an event built from the same builder, while the
 * converted-error return reports none.
 */
package app.sun.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.internal.data.Session;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.report.ReportUsageRequest;
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse;
import com.dalrera.android.services.core.remote.api.SunService;

import app.database2.RequestDao;
import app.database2.SessionDao;
import app.event.SunDatabaseRepository;
import app.services.core.EventReporterProvider;
import app.services.core.ServicesCore;
import app.services.core.StringIds;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReportUsageTask implements Callable<WsResult> {
    private static final Logger log = LoggerFactory.getLogger(ReportUsageTask.class);

    private final Context context;
    private final Retrofit retrofit;
    private final SunDatabaseRepository databaseProvider;
    private final ServicesCore.TokenProvider credentials;
    /**
     * Its session list also decides which stored sessions are deleted after a successful send.
     */
    private final ReportUsageRequest request;

    ReportUsageTask(@NonNull Context context,
                    @NonNull Retrofit retrofit,
                    @NonNull SunDatabaseRepository dbProvider,
                    @NonNull ServicesCore.TokenProvider credentials,
                    @NonNull ReportUsageRequest request) {
        this.context = context;
        this.retrofit = retrofit;
        this.databaseProvider = dbProvider;
        this.credentials = credentials;
        this.request = request;
    }

    private void persistResponse(SunDatabase database, ReportUsageResponse response) {
         persistSessions(database.getSessionDao(), database.getRequestConfigurationDao(), response);
    }

    private void persistSessions(@NonNull SessionDao sessionDao,
                @NonNull RequestDao requestDao,
                @Nullable ReportUsageResponse response) {

        // Persist usage report result if available
        if (response != null) {
            // A successful HTTP response can still carry a null body; then no result row is
            // stored, but the reported sessions below are still cleared.
            requestDao.insertResult(ResponseMapper.toReportUsageResult(response));
        }
        // Clear persisted reported session
        List<Session> requestSessions = request.getSessions();
        if (requestSessions != null && !requestSessions.isEmpty()) {
            // The last session's dbId bounds both deletes: sessions with dbIds 4, 7 and 9 give a
            // bound of 9. A null or empty list deletes nothing.
            long maxDbId = requestSessions.get(requestSessions.size() - 1).dbId;
            sessionDao.deleteClosedSessionsBefore(maxDbId);
            sessionDao.deleteTagsBefore(maxDbId);
        }
    }

    @Override
    @WorkerThread
    public WsResult call() {

        // Stays null unless the transaction succeeds or an IOException is caught; a null at the
        // end becomes the failed result with error type 2, as after a persist failure.
        WsResult result = null;

        SunDatabase database = databaseProvider.getDatabase();
        Event.Builder eventBuilder = Event.builder()
                .setType(context.getString(StringIds.event_report_usage));

        // execute request and persist
        try {

            // Execute
            SunService service = retrofit.create(SunService.class);
            // Credentials.basic puts the access token in as user name and the refresh token as
            // password in a Basic Authorization header value.
            Call<ReportUsageResponse> call = service.fetchReportUsage(
                    Credentials.basic(
                            credentials.getAccessToken(),
                            credentials.getRefreshToken()
                    ), request
            );
            // execute() blocks the calling thread until the response arrives and throws
            // IOException on network failure.
            Response<ReportUsageResponse> quickCheckResponse = call.execute();
            if (quickCheckResponse.isSuccessful()) {

                ReportUsageResponse responseBody = quickCheckResponse.body();
                // Save
                try {
                    database.runInTransaction(() -> persistResponse(database, responseBody));
                    // Only reached when the transaction did not throw, so success is never
                    // reported for an unsaved response.
                    result = new WsResult.Builder(2, true).build();
                    EventReporterProvider.get().report(
                            eventBuilder.setWsResult(0)
                                    .build()
                    );
                } catch (Exception iae) {
                    // Persist failures are reported with source 3 and code -1 but leave result
                    // null, so the fallback result is returned.
                    EventReporterProvider.get().report(
                            eventBuilder.setWsResult(1)
                                    .setSourceAndCode(3, -1)
                                    .build()
                    );
                }

            } else {

                // Error
                ResponseBody errorBody = quickCheckResponse.errorBody();
                if (errorBody != null) {
                    // A converter IOException from an unreadable error body is caught below and
                    // handled like a network failure.
                    WsResult responseBody = retrofit.<WsResult>responseBodyConverter(WsResult.class, new Annotation[0]).convert(errorBody);
                    if (responseBody == null) {
                        responseBody = new WsResult();
                    }
                    // Service and failure flag override whatever the body held; the result is then
                    // stored and returned without reaching the event report below.
                    responseBody.service = 2;
                    responseBody.isSuccessful = false;
                    database.getRequestConfigurationDao().insertResult(responseBody);
                    return responseBody;
                }

                // EVENT
                EventReporterProvider.get().report(
                        eventBuilder.setWsResult(1)
                                .setSourceAndCode(0, quickCheckResponse.code())
                                .build()
                );
            }
        } catch (IOException e) {
            result = new WsResult.Builder(2, false)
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
        }

        // fall back to a failed result when none was set
        return result == null ? new WsResult.Builder(2, false).withErrorType(2).build() : result;
    }

}
