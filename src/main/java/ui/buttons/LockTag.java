package ui.buttons;

import resources.NpsValues;

/**
 * Ids under which the survey holds the display lock shared by the SDK dialogs.
 */
public final class LockTag {
  public static final int DEFAULT = NpsValues.FEATURE_ID;
}
