/*
 * Room row for one push connector, keyed by its non-null identifier string, so two rows with the
 * same identifier share one key. Each row keeps a client token, a system notification flag and a
 * push id. The final key can be set only through the constructor.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
public class DbPushConfiguration {

    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "push_configuration_connector")
    public final String connectorIdentifier;

    @ColumnInfo(name = "push_configuration_token")
    public String clientToken;

    @ColumnInfo(name = "push_configuration_system_enabled")
    public boolean systemNotificationEnabled;

    @ColumnInfo(name = "push_id")
    public String pushId;

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DbPushConfiguration.class);

    public DbPushConfiguration(@NonNull String connectorIdentifier) {
        this.connectorIdentifier = connectorIdentifier;
    }
}
