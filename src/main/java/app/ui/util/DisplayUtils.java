/*
 * Reads the full size of the default display into a DisplayMetrics using Display.getRealMetrics,
 * which includes the area taken by system decorations. If no default display is available, a newly
 * constructed DisplayMetrics is returned without being filled from any display. getDisplayMetrics
 * looks the display up, and the two helpers do the reading.
 */
package app.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.hardware.display.DisplayManagerCompat;

public abstract class DisplayUtils {

private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(DisplayUtils.class);

@NonNull
public static DisplayMetrics getDisplayMetrics(@NonNull final Context context) {
return getMetricsForDisplay(DisplayManagerCompat.getInstance(context).getDisplay(Display.DEFAULT_DISPLAY));
}

@NonNull
protected static DisplayMetrics getMetricsForDisplay(@Nullable Display display) {
DisplayMetrics metrics = new DisplayMetrics();
if (display != null) {
return getRealMetrics(display, metrics);
}
return metrics;
}

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
@NonNull
protected static DisplayMetrics getRealMetrics(@NonNull Display display, @NonNull DisplayMetrics metrics) {
display.getRealMetrics(metrics);
return metrics;
}
}
