/*
 * Exposes Android string resource ids as int constants under the names the player code uses; each
 * field only forwards an R.string id and holds no text of its own.
 */
package player.exo;

import com.welvelia.android.normeren.R;

/**
 * Ad event labels and bitrate formats of the player.
 */
public final class AdStrings {
  public static final int adClickKey = R.string.ad_click_key;

  public static final int adErrorFormat = R.string.ad_error_format;

  public static final int adLoaderAds = R.string.ad_loader_ads;

  public static final int adOffsetKey = R.string.ad_offset_key;

  public static final int adPodFormat = R.string.ad_pod_format;

  public static final int adTypeFormat = R.string.ad_type_format;

  /**
   * Three bitrate formats, one for each unit: bps, kbps and Mbps.
   */
  public static final int player_core_bitrate_bps = R.string.player_core_bitrate_bps;

  public static final int player_core_bitrate_kbps = R.string.player_core_bitrate_kbps;

  public static final int player_core_bitrate_mbps = R.string.player_core_bitrate_mbps;

  public static final int wsAdLoaderAds = R.string.ws_ad_loader_ads;
}
