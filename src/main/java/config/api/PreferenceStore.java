package config.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Store of the application settings, split in files named by a suffix. Plain values and
 * persistent values (kept when the plain ones are cleared) are kept apart.
 */
public interface PreferenceStore {

    String getPersistentValue(@NonNull String fileName, @NonNull String key);

    String getPersistentString(@NonNull String fileSuffix, @NonNull String key, @Nullable String defaultValue);

    byte[] getPersistentBytes(@NonNull String fileSuffix, @NonNull String key, @Nullable byte[] defaultValue);

    String getPlainString(@NonNull String fileSuffix, @NonNull String key, @Nullable String defaultValue);

    String getString(@NonNull String fileSuffix, @NonNull String key);

    boolean getBoolean(@NonNull String fileSuffix, @NonNull String key, boolean defaultValue);

    int getInt(@NonNull String fileSuffix, @NonNull String key, int defaultValue);

    long getLong(@NonNull String fileSuffix, @NonNull String key, long defaultValue);

    void putPersistentString(@NonNull String fileSuffix, @NonNull String key, @Nullable String plainString);

    void putPersistentBytes(@NonNull String fileSuffix, @NonNull String key, @Nullable byte[] bytes);

    void putString(@NonNull String fileSuffix, @NonNull String key, @Nullable String plainString);

    void putBoolean(@NonNull String fileSuffix, @NonNull String key, boolean value);

    void putInt(@NonNull String fileSuffix, @NonNull String key, int value);

    void putLong(@NonNull String fileSuffix, @NonNull String key, long value);

    void removeAll(@NonNull String fileSuffix, @NonNull String... keys);

    void removePersistentAll(@NonNull String fileSuffix, @NonNull String... keys);

    void clearAll(@NonNull String fileSuffix, boolean keepPersistent);

    void clearPersistent(@NonNull String fileSuffix, boolean keepPersistent);

    void removePersistent(@NonNull String fileSuffix, @NonNull String... keys);

    void commitPersistentString(@NonNull String fileSuffix, @NonNull String key, @Nullable String plainString);

    int getVersion();

    /** Reads a plain (not persistent) string; same as {@link #getPlainString}. */
    default String getString(@NonNull String fileSuffix, @NonNull String key, @Nullable String defaultValue) {
        return getPlainString(fileSuffix, key, defaultValue);
    }

    /** Writes a plain string; same as {@link #putString}. */
    default void put(@NonNull String fileSuffix, @NonNull String key, @Nullable String plainString) {
        putString(fileSuffix, key, plainString);
    }

    /** Same as {@link #putString}. */
    default void setString(@NonNull String fileSuffix, @NonNull String key, @Nullable String plainString) {
        putString(fileSuffix, key, plainString);
    }

    /** Same as {@link #putBoolean}. */
    default void setBoolean(@NonNull String fileSuffix, @NonNull String key, boolean value) {
        putBoolean(fileSuffix, key, value);
    }

    /** Removes plain keys; same as {@link #removeAll}. */
    default void remove(@NonNull String fileSuffix, @NonNull String... keys) {
        removeAll(fileSuffix, keys);
    }

    /** Clears one file; same as {@link #clearAll}. */
    default void clearCategory(@NonNull String fileSuffix, boolean keepPersistent) {
        clearAll(fileSuffix, keepPersistent);
    }
}
