package app.cdn;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.core.sfr.AppResources;
import app.splash.MoreInfo;
import app.splash.MoreInfoDao;
import service.ServiceException;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsMoreInfoData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsMoreInfoDataFile;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsMoreInfoSettingsData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;
import config.api.ReportObserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This task synchronizes settings for more info with CDN WebServices.
 * <p>
 * Data of interest are:
 * <li>The list of more info related files which must be stored locally for data displaying</li>
 * </p>
 */
class MoreInfoSyncTask implements Callable<List<MoreInfo>> {

    private static final Logger logger = LoggerFactory.getLogger(MoreInfoSyncTask.class);

    private final Context context;
    private final Retrofit retrofit;
    private final CdnDatabase database;
    private final ReportObserver callback;
    private final String clientId;

    /**
     * One instance fetches the more info settings for a single client id.
     */
    MoreInfoSyncTask(@NonNull Context context,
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
     * This method will build a list of more info that can be stored in database from a
     * list of {@link WsMoreInfoData} which can only be used to deserialize the WebService response
     *
     * @param device         This could be "tv" or "mobile"
     * @param wsMoreInfoList The list of more info returned by the WebService for the given device
     * @return A list of more info as its stored on database
     */
    @NonNull
    private static List<MoreInfo> buildMoreInfoList(@NonNull String device, @Nullable List<WsMoreInfoData> wsMoreInfoList) {
        // Always returns a non-null list. A null input list, or an entry with null files,
        // contributes no rows.
        final List<MoreInfo> moreInfoList = new ArrayList<>();
        if (wsMoreInfoList != null) {
            for (WsMoreInfoData wsMoreInfo : wsMoreInfoList) {
                if (wsMoreInfo.files != null) {
                    for (WsMoreInfoDataFile wsMoreInfoFile : wsMoreInfo.files) {
                        // One row is created per file. An entry with three files gives three
                        // MoreInfo rows that share the device and type.
                        MoreInfo moreInfo = new MoreInfo(device, wsMoreInfo.type, wsMoreInfoFile.version);
                        moreInfo.language = wsMoreInfoFile.language;
                        moreInfo.languageDefault = wsMoreInfoFile.languageDefault;
                        moreInfo.file = wsMoreInfoFile.file;
                        moreInfoList.add(moreInfo);
                    }
                }
            }
        }
        return moreInfoList;
    }

    /**
     * Delete then insert is only all-or-nothing when called inside the transaction opened in
     * call().
     */
    @WorkerThread
    private void saveMoreInfo(@NonNull final MoreInfoDao tutorialDao, @NonNull List<MoreInfo> moreInfoList) {
        // Delete all more info in local database
        tutorialDao.deleteAll();
        // Add information to the local database
        tutorialDao.insertAll(moreInfoList);
    }

    private void storeMoreInfoList(List<MoreInfo> moreInfoList) {
        saveMoreInfo(database.moreInfoDao(), moreInfoList);
    }

    /**
     * Returns the stored list only on a successful response with a body. An HTTP error or a null
     * body throws a plain Exception. A network error throws ServiceException wrapping the
     * IOException. An event is sent before each outcome.
     */
    @Override
    @WorkerThread
    public List<MoreInfo> call() throws Exception {

        final Event.Builder eventBuilder = Event.builder().setWsType(context.getString(AppResources.moreInfoWsType));

        try {

            final Call<WsMoreInfoSettingsData> callResponse = retrofit.create(CdnService.class).fetchMoreInfoSettings(clientId);
            final Response<WsMoreInfoSettingsData> response = callResponse.execute();

            WsMoreInfoSettingsData moreInfoSettings;
            if (response.isSuccessful()) {
                // WS OK
                moreInfoSettings = response.body();
                // A successful response with a null body is reported with source 3 and code -1.
                if (moreInfoSettings != null) {
                    // Mobile entries always come before tv entries in the returned list.
                    final List<MoreInfo> moreInfoList = new ArrayList<>();
                    // There is a more info configuration
                    moreInfoList.addAll(buildMoreInfoList("mobile", moreInfoSettings.getMobile()));
                    moreInfoList.addAll(buildMoreInfoList("tv", moreInfoSettings.getTv()));

                    try {
                        // Runs on the worker thread, and the transaction wraps delete and insert
                        // together.
                        database.runInTransaction(() -> storeMoreInfoList(moreInfoList));
                    } catch (Exception e) {
                        // a storage failure is reported, the list is still returned
                        callback.onEvent(eventBuilder.
                                setWsResult(1).
                                setSourceAndCode(3, -2).
                                build());
                        return moreInfoList;
                    }

                    callback.onEvent(eventBuilder.
                            setWsResult(0).
                            build());

                    // Besides the storage failure above, every other path ends in a throw.
                    return moreInfoList;
                } else {
                    // invalid WS JSON Result
                    callback.onEvent(eventBuilder.
                            setWsResult(1).
                            setSourceAndCode(3, -1).
                            build());
                }
            } else {
                // WS KO
                callback.onEvent(eventBuilder.
                        setWsResult(1).
                        setSourceAndCode(0, response.code()).
                        build());
            }

            // not an IOException, so it reaches the caller
            throw new Exception();
        } catch (IOException e) {
            // WS failure
            callback.onEvent(eventBuilder.
                    setWsResult(1).
                    setNetworkSource().
                    setThrowable(e).
                    build()
            );

            // The cause is kept, so the caller can inspect the original IOException.
            throw new ServiceException(e);
        }
    }
}
