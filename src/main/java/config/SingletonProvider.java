/*
 * Hands out one shared preference store per process. The first getService call creates an
 * EncryptedPreferences from the given context, and later calls return that same object whatever
 * context they pass.
 */
package config;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import config.api.PreferenceStore;
import app.crypto.EncryptedPreferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingletonProvider {
    private static final Logger logger = LoggerFactory.getLogger(SingletonProvider.class);

    private static final ArrayList<PreferenceStore> instances = new ArrayList<>();

    private SingletonProvider() {
    }

    /**
     * synchronized so that concurrent first calls cannot both create a store; the list never holds
     * more than one entry.
     */
    public static synchronized PreferenceStore getService(@NonNull Context context) {
        if (instances.isEmpty()) {
            instances.add(new EncryptedPreferences(context));
        }
        return instances.get(0);
    }
}
