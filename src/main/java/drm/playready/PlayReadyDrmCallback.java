/*
 * Implements Media3's MediaDrmCallback for the PlayReady scheme only. Key requests never reach the
 * data source: PlayReadyLibrary opens a session over an OkHttp client built from the reporter's
 * builder, and one failure leads to a library reset and a second attempt. Provisioning requests
 * are POSTed through the data source factory, following 307/308 redirects by hand. Outcomes go to
 * the reporter's license request factory and, where set, to the MediaTracker listener. The library
 * keeps its state under the "drm/playready" subfolder of the given directory, and putCustomData's
 * "CustomData" entry is passed to each session open.
 */
package drm.playready;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import com.welvelia.android.drm.PlayReadyLibrary;

import app.media.format.DrmErrorMapperKt;
import app.model.ApiResult;
import app.network.cookie.DrmFactoryCallback;
import app.parc.request.RequestReport;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import player.exo.MediaTracker;
import trace.TraceSection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

@UnstableApi
public class PlayReadyDrmCallback implements MediaDrmCallback {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayReadyDrmCallback.class);

    private final OkHttpClient session;
    private final File drmDir;

    private final Map<String, String> customData;
    private final DataSource.Factory dataSourceFactory;
    private final MediaTracker listener;
    private final DrmFactoryCallback reporter;

    /**
     * @param httpDataSourceFactory A factory from which to obtain {@link HttpDataSource} instances.
     */
    public PlayReadyDrmCallback(
            MediaTracker listener,
            DataSource.Factory httpDataSourceFactory,
            File drmDir,
            @NonNull DrmFactoryCallback reporter) {

        TraceSection.begin();
        this.listener = listener;
        this.reporter = reporter;
        this.dataSourceFactory = httpDataSourceFactory;
        customData = new HashMap<>();
        // Nests a "drm" folder under the given directory, so the library's files end up in
        // "<dir>/drm/playready".
        this.drmDir = new File(drmDir, "drm");

        // With NO_COOKIES, this client neither sends nor keeps cookies, whatever the builder was
        // set up with.
        session = this.reporter.getHttpClientBuilder()
                .cookieJar(CookieJar.NO_COOKIES)
                .build();

        TraceSection.end();
    }


    /**
     * Releases the library and then initialises it again; fullReset is passed through to init. Any
     * PlayReadyException is swallowed, so callers must check PlayReadyLibrary.isInitialized()
     * afterwards.
     */
    private void resetLibrary(boolean fullReset) {
        File f = new File(drmDir, "playready");
        try {
            PlayReadyLibrary.releasePlayReadyLibrarySync(f);
            PlayReadyLibrary.initPlayReadyLibrarySync(f, fullReset);
        } catch (PlayReadyLibrary.PlayReadyException ignored) {
        }
    }

    private static byte[] executeHttpRequest(
            DataSource.Factory dataSourceFactory,
            String url,
            @Nullable byte[] httpBody,
            Map<String, String> requestProperties)
            throws MediaDrmCallbackException {
        DataSource dataSource = dataSourceFactory.createDataSource();

        // Wrapping the source in StatsDataSource keeps the last opened URI, the response headers
        // and the byte count, which the failure exception at the end needs.
        StatsDataSource statsDataSource = new StatsDataSource(dataSource);
        int manualRedirectCount = 0;

        DataSpec dataSpec = new DataSpec.Builder().setUri(url)
                .setHttpRequestHeaders(requestProperties)
                .setHttpMethod(DataSpec.HTTP_METHOD_POST)
                .setHttpBody(httpBody)
                .setFlags(DataSpec.FLAG_ALLOW_GZIP).build();

        try {
            DataSpec currentSpec = dataSpec;
            // Each pass opens the current spec and reads the whole body. A followed redirect
            // changes only the URI, so the method, body and headers are sent again unchanged.
            while (true) {
                DataSourceInputStream inputStream = new DataSourceInputStream(statsDataSource, currentSpec);
                try {
                    return Util.toByteArray(inputStream);
                } catch (HttpDataSource.InvalidResponseCodeException e) {
                    @Nullable String redirectUrl = getRedirectLocation(e, manualRedirectCount);
                    if (redirectUrl != null) {
                        manualRedirectCount++;
                        currentSpec = currentSpec.buildUpon().setUri(redirectUrl).build();
                    } else {
                        throw e;
                    }
                } finally {
                    Util.closeQuietly(inputStream);
                }
            }
        } catch (Exception e) {
            // Reports the first spec, not the redirected one, while the URI, headers and byte
            // count come from the last attempt.
            throw new MediaDrmCallbackException(dataSpec, Assertions.checkNotNull(statsDataSource.getLastOpenedUri()), statsDataSource.getResponseHeaders(), statsDataSource.getBytesRead(), e);
        }
    }

    private static @Nullable String getRedirectLocation(HttpDataSource.InvalidResponseCodeException e, int manualRedirectCount) {
        int responseCode = e.responseCode;
        // At most five redirects are followed. The counter goes from 0 to 4 on accepted redirects,
        // so a sixth 307 or 308 gets null here and is rethrown by the caller. Any other error code
        // is never followed.
        boolean manuelRequest = (responseCode == 307 || responseCode == 308)
                && manualRedirectCount < 5;
        if (!manuelRequest) {
            return null;
        }

        @Nullable Map<String, List<String>> headerFields = e.headerFields;
        if (headerFields != null) {
            @Nullable List<String> locationHeaders = headerFields.get("Location");
            if (locationHeaders != null && !locationHeaders.isEmpty()) {
                // Only the first value of the exact "Location" header key is used.
                return locationHeaders.get(0);
            }
        }
        return null;
    }

    /**
     * Tries a plain init first and falls back to a full reset only if that throws; whether either
     * one worked must be checked with isInitialized().
     */
    private void ensureLibraryInitialized() {
        File f = new File(drmDir, "playready");
        try {
            PlayReadyLibrary.initPlayReadyLibrarySync(f, false);
        } catch (PlayReadyLibrary.PlayReadyException e) {
            resetLibrary(true);
        }
    }

    /**
     * Sets a custom data request property for custom data.
     *
     * @param name The name of the request property.
     * @param value The value of the request property.
     */
    public void putCustomData(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        // Writes are synchronized on the map itself, so callers on different threads don't
        // interleave puts.
        synchronized (customData) {
            customData.put(name, value);
        }
    }


    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        // Any other scheme UUID fails here, before the listener or reporter hear about it.
        if(!C.PLAYREADY_UUID.equals(uuid)) {
            throw new RuntimeException("Playready only implementation");
        }


        final Bundle b = new Bundle();
        // tryCount starts at 1 and is set to 2 on this same bundle before the second attempt.
        b.putInt("tryCount", 1);
        RequestReport report = new RequestReport("asgard_playready_licence", b, null, null);

        ApiResult<String> result = null;
        try {
            if(listener != null) listener.onLicenseRequestStarted();

            ensureLibraryInitialized();

            if (!PlayReadyLibrary.isInitialized()) {
                throw new PlayReadyLibrary.PlayReadyException(PlayReadyLibrary.PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY);
            }

            // Only the "CustomData" entry is passed; other keys given to putCustomData are not
            // used here.
            PlayReadyLibrary.openSessionSync(session, request.getData(), customData.get("CustomData"), false);
            reporter.getLicenseRequestFactory().onReport(report, null);

            // The result is a fixed one-byte array, not a server response. Success is shown only
            // by openSessionSync returning without throwing.
            return new byte[]{0};
        } catch (PlayReadyLibrary.PlayReadyException e) {
            // Resets without the full flag before the single retry. The retry does not call
            // ensureLibraryInitialized again; it relies on this reset.
            resetLibrary(false);

            reporter.getLicenseRequestFactory().onReport(report, DrmErrorMapperKt.fromPlayReadyException(e));

            b.putInt("tryCount", 2);

            // Second attempt after resetting the library
            try {
                if (!PlayReadyLibrary.isInitialized()) {
                    throw new PlayReadyLibrary.PlayReadyException(PlayReadyLibrary.PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY);
                }

                PlayReadyLibrary.openSessionSync(session, request.getData(), customData.get("CustomData"), false);

                if(listener != null){
                    listener.onLicenseRequestCompleted(true);
                }

                return new byte[]{0};
            } catch (PlayReadyLibrary.PlayReadyException e2) {
                // A non-null result makes the finally block report failure and tell the listener
                // the request did not succeed.
                result = DrmErrorMapperKt.fromPlayReadyException(e2);

                // The exception has no response headers and a byte count of zero, because the
                // request never went through the data source.
                throw new MediaDrmCallbackException(new DataSpec.Builder()
                        .setUri(request.getLicenseServerUrl())
                        .setCustomData(customData.get("CustomData"))
                        .build(), Uri.parse(request.getLicenseServerUrl()),
                        null, 0,
                        e2);
            }
        } finally {
            // result stays null on both success paths, so the listener receives true there and
            // false only after the second attempt fails.
            if(listener != null){
                listener.onLicenseRequestCompleted(result == null);
            }
            reporter.getLicenseRequestFactory().onReport(report, result);
        }
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        // Appends the request data, decoded as UTF-8, as a signedRequest parameter. The default
        // URL must already have a query string for the "&" to fit.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
        TraceSection.begin();

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        String path = uri.getPath();

        final RequestReport report = new RequestReport(
                (host != null ? host.toLowerCase(Locale.getDefault()) : "playready_provision_request_host")
                        + "_" + (path != null ? path : "provision_request_wsname"),
                null, null, null);

        ApiResult<String> result = null;
        byte[] response;
        try {
            // A null body with no headers. executeHttpRequest still sends it as POST.
            response = executeHttpRequest(dataSourceFactory, url, null, Collections.emptyMap());

        } catch (MediaDrmCallbackException e) {
            // The failure is mapped for the report, and the original exception is then rethrown
            // unchanged.
            result = DrmErrorMapperKt.fromDrmCallbackException(e);
            throw e;

        } finally {
            reporter.getLicenseRequestFactory().onReport(report, result);
        }
        TraceSection.end();
        return response;
    }

    /**
     * The sixteen uppercase hexadecimal digit characters, in ascending order.
     */
    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
