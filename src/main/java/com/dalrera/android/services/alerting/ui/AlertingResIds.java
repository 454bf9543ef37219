package com.dalrera.android.services.alerting.ui;

/**
 * Holds a single resource identifier, assigned once in the static block and never changed.
 */
public final class AlertingResIds {

    // Resource identifier used by the alerting UI.
    public static final int resId;

    static {
        resId = 2131230872;
    }
}
