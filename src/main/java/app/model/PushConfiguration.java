/*
 * Holds the push connector, token and system-enabled switch with Room column names. The connector
 * is the primary key. The class carries no @Entity annotation.
 */
package app.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

public class PushConfiguration {
    @ColumnInfo(name = "push_configuration_connector")
    @PrimaryKey
    public String pushConnector;

    @ColumnInfo(name = "push_configuration_token")
    public String pushToken;

    @ColumnInfo(name = "push_configuration_system_enabled", typeAffinity = ColumnInfo.INTEGER, defaultValue = "1")
    public boolean systemEnabled;

    public boolean isSystemEnabled() {
        return systemEnabled;
    }

    public void setSystemEnabled(boolean systemEnabled) {
        this.systemEnabled = systemEnabled;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
