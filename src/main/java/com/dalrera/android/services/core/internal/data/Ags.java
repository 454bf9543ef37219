package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;

/**
 * The access-gateway part of the {@link Network} description sent to the usage service. The app
 * fills none of it, so it carries no field.
 */
public class Ags {

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
