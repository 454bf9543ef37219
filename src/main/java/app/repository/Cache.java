package app.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A cache is a simple mechanism to store and retrieve some information. The term status is generic enough to describe any object from an entity to a simple flag.
 */
public interface Cache<T> {

    /**
     * Stores a record for the given group and key.
     */
    void put(@NonNull String group, @NonNull String key, @NonNull T record);

    /**
     * Gets the record stored for the given group and key.
     */
    @Nullable
    T get(@NonNull String group, @NonNull String key);
}
