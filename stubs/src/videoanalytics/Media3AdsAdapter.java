// Stand-in for the Media3 ads adapter of the third-party video-analytics SDK used by the gartefen
// package (no registry serves that SDK). The app only attaches it to a player and detaches it.
package videoanalytics;

import androidx.media3.exoplayer.ExoPlayer;

public class Media3AdsAdapter {
    private ExoPlayer player;

    public Media3AdsAdapter(ExoPlayer player) {
        this.player = player;
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public ExoPlayer getPlayer() {
        return player;
    }
}
