package com.dalrera.android.services.core.internal.data.db;

/**
 * The kind of value a {@link CustomDataEntity} holds. Stored by its name.
 */
public enum CustomDataType {
    CUSTOM_DATA_STRING,
    CUSTOM_DATA_DOUBLE,
    CUSTOM_DATA_UNKNOWN
}
