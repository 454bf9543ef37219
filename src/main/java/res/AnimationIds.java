/*
 * Gives code a named handle on one animation resource id.
 */
package res;

import com.welvelia.android.normeren.R;

/**
 * Animations.
 */
public final class AnimationIds {
  public static final int resetMediaItemAnimation = R.anim.reset_media_item_animation;
}
