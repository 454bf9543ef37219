package app.parc.request;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Methods that read and set a boolean flag extra on intents.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class IntentFlags {
  private static final Logger logger = LoggerFactory.getLogger(IntentFlags.class);

  /**
   * Checks if an intent carries the flag. Returns {@code false} when the extra is absent.
   */
  public static boolean isIpaFlagSet(@NonNull Intent intent) {
    // The reader and the writer must use the same extra key. A value stored under any other key
    // reads as false.
    return intent.getBooleanExtra("ih_bkb_ipa", false);
  }

  /**
   * Sets the flag in an intent.
   * <p>
   * This can be invoked safely with a null {@param intent}; nothing happens in that case.
   */
  public static void setIpaFlag(@Nullable Intent intent) {
    // This only ever writes true, so nothing in this class clears the flag once it is set.
    if (intent != null) {
      intent.putExtra("ih_bkb_ipa", true);
    }
  }
}
