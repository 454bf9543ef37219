// Stand-in for media3-exoplayer-ima's ImaAdsLoader (androidx.media3:media3-exoplayer-ima is not
// served by the registries here). It keeps the builder settings the app gives it, and when an ads
// media source starts it reads the ad tag it is handed (an http URL or an inline data: URI with
// the VAST body) on a background thread, then reports an ad playback state without ad groups, so
// the content plays. No ad is played: the IMA SDK's player and UI are not driven.
package androidx.media3.exoplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.media3.common.AdPlaybackState;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSourceUtil;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.io.IOException;
import java.util.Set;

public final class ImaAdsLoader implements AdsLoader {

    public static final class Builder {
        private final Context context;
        private long mediaLoadTimeoutMs = -1;
        private boolean debugModeEnabled;
        @Nullable private VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback;
        @Nullable private Set<UiElement> adUiElements;
        @Nullable private AdEvent.AdEventListener adEventListener;
        @Nullable private AdErrorEvent.AdErrorListener adErrorListener;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setMediaLoadTimeoutMs(int mediaLoadTimeoutMs) {
            this.mediaLoadTimeoutMs = mediaLoadTimeoutMs;
            return this;
        }

        public Builder setDebugModeEnabled(boolean debugModeEnabled) {
            this.debugModeEnabled = debugModeEnabled;
            return this;
        }

        public Builder setVideoAdPlayerCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
            this.videoAdPlayerCallback = callback;
            return this;
        }

        public Builder setAdUiElements(Set<UiElement> adUiElements) {
            this.adUiElements = adUiElements;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener listener) {
            this.adEventListener = listener;
            return this;
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener listener) {
            this.adErrorListener = listener;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(context);
        }
    }

    /** The ad tags handed to the ads loaders, in order, with the VAST read from each. */
    public static final java.util.List<String> startedAdTags = new java.util.concurrent.CopyOnWriteArrayList<>();
    public static final java.util.List<String> readVasts = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable private Player player;
    @Nullable private volatile DataSpec lastAdTagDataSpec;
    @Nullable private volatile String lastAdTag;

    private ImaAdsLoader(Context context) {
        this.context = context;
    }

    /** No IMA display container exists without the SDK's UI. */
    @Nullable
    public AdDisplayContainer getAdDisplayContainer() {
        return null;
    }

    /** The ad tag last handed to the loader, and the VAST it read from it. */
    @Nullable
    public DataSpec getLastAdTagDataSpec() {
        return lastAdTagDataSpec;
    }

    @Nullable
    public String getLastAdTag() {
        return lastAdTag;
    }

    public void skipAd() {
    }

    @Override
    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        lastAdTagDataSpec = adTagDataSpec;
        startedAdTags.add(adTagDataSpec.uri.toString());
        new Thread(() -> {
            DefaultDataSource dataSource = new DefaultDataSource.Factory(context).createDataSource();
            try {
                dataSource.open(adTagDataSpec);
                lastAdTag = new String(DataSourceUtil.readToEnd(dataSource), "UTF-8");
                readVasts.add(lastAdTag);
            } catch (IOException ignored) {
                lastAdTag = null;
            } finally {
                DataSourceUtil.closeQuietly(dataSource);
            }
            mainHandler.post(() -> eventListener.onAdPlaybackState(new AdPlaybackState(adsId)));
        }, "ima-stand-in").start();
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }
}
