// Stand-in for the Media3 player adapter base class of the third-party video-analytics SDK used
// by the gartefen package (no registry serves that SDK). It listens to the player it is given and
// turns the calls of its subclass into events of the plugin it is attached to.
package videoanalytics;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

public class Media3PlayerAdapter implements Player.Listener {
    private ExoPlayer player;
    private BandwidthMeter bandwidthMeter;
    private AnalyticsPlugin plugin;

    public Media3PlayerAdapter(ExoPlayer player) {
        setPlayer(player);
    }

    /** Moves the listener from the previous player to this one; null only detaches. */
    public void setPlayer(ExoPlayer player) {
        if (this.player != null) {
            this.player.removeListener(this);
        }
        this.player = player;
        if (player != null) {
            player.addListener(this);
        }
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    public BandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    public String getPlayerName() {
        return "Media3";
    }

    void setPlugin(AnalyticsPlugin plugin) {
        this.plugin = plugin;
    }

    // Package-private: a public getter would hide, inside the subclass's Kotlin scope functions, the
    // plugin property of the class that attaches the adapter.
    AnalyticsPlugin getPlugin() {
        return plugin;
    }

    public void fireBufferBegin() {
        fire("bufferBegin");
    }

    public void fireJoin() {
        fire("join");
    }

    public void fireStop() {
        fire("stop");
    }

    public void fireError(String message, String code, String metadata) {
        fire("error " + code + ": " + message + " " + metadata);
    }

    private void fire(String event) {
        String line = getPlayerName() + " " + event;
        if (plugin != null) {
            plugin.record(line);
        } else {
            AnalyticsLog.debug(line);
        }
    }
}
