package com.dalrera.android.services.core.sfr.remote.api;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsMoreInfoSettingsData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The CDN files of one application (its package name without ".dev"): splash settings and
 * pictures, more-info settings and the operator's application list. The more-info files
 * themselves are read from "{clientId}/moreinfo/{version}/{language}/{file}".
 */
public interface CdnService {

    @GET("{clientId}/splash/settings.json")
    Call<WsSplashSettingsData> fetchSplashSettings(@Path("clientId") String clientId);

    /**
     * One picture of the splash settings, for a version, a language and a screen resolution
     * ("1920x1080"); param names the orientation and the picture file
     * ("orientation=landscape;density=splash1.png").
     */
    @GET("{clientId}/splash/{version}/{language}/{resolution}")
    Call<ResponseBody> fetchSplashPicture(@Path("clientId") String clientId,
                                          @Path("version") int version,
                                          @Path("language") String language,
                                          @Path("resolution") String resolution,
                                          @Query("param") String param);

    @GET("{clientId}/moreinfo/settings.json")
    Call<WsMoreInfoSettingsData> fetchMoreInfoSettings(@Path("clientId") String clientId);

    @GET("{applicationId}/applications.json")
    Call<List<WsApplicationData>> fetchApplicationData(@Path("applicationId") String applicationId,
                                                       @Query("lang") String language,
                                                       @Query("platform") String platform);
}
