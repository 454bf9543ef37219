// Stand-in for the plugin class of the third-party video-analytics SDK used by the gartefen
// package (no registry serves that SDK). It keeps the options and adapters it is given and
// records the events fired through it in a list, logged through AnalyticsLog; nothing is sent.
package videoanalytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsPlugin {
    private AnalyticsOptions options;
    private Media3PlayerAdapter adapter;
    private Media3AdsAdapter adsAdapter;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public AnalyticsPlugin(AnalyticsOptions options, Context context) {
        this.options = options != null ? options : new AnalyticsOptions();
    }

    public AnalyticsOptions getOptions() {
        return options;
    }

    /** Replaces the options; later events report the new values. */
    public void setOptions(AnalyticsOptions options) {
        this.options = options != null ? options : new AnalyticsOptions();
    }

    public void setAdapter(Media3PlayerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setPlugin(null);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setPlugin(this);
        }
    }

    public Media3PlayerAdapter getAdapter() {
        return adapter;
    }

    public void setAdsAdapter(Media3AdsAdapter adsAdapter) {
        this.adsAdapter = adsAdapter;
    }

    public Media3AdsAdapter getAdsAdapter() {
        return adsAdapter;
    }

    /** Detaches the player adapter; with stopPings the current view is stopped first. */
    public void removeAdapter(boolean stopPings) {
        if (stopPings) {
            fireStop();
        }
        setAdapter(null);
    }

    public void fireStop() {
        record("stop");
    }

    public void fireError(String message, String code, String metadata) {
        record("error " + code + ": " + message + " " + metadata);
    }

    public void fireError(String message, String code, String metadata, Exception exception) {
        record("error " + code + ": " + message + " " + metadata + " (" + exception + ")");
    }

    /** The events fired so far, oldest first. */
    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    void record(String event) {
        events.add(event);
        AnalyticsLog.debug(event);
    }
}
