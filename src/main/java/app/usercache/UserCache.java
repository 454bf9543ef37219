/*
 * Room entity for the user_cache table. Each row holds raw text data tagged with a user id and a
 * data id, plus an update timestamp stored as a long.
 */
package app.usercache;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "user_cache")
public class UserCache {

    // unique ID
    @PrimaryKey(autoGenerate = true)
    private int id;

    //The set user id associated with the data
    @ColumnInfo(name = "user_id")
    private String userId;

    @ColumnInfo(name = "data_id")
    private String dataId;

    @ColumnInfo(name = "raw_data")
    private String rawData;

    @ColumnInfo(name = "update_date")
    private long updateDate;

    /**
     * Stamps the current time. The DAO read path uses this constructor and then overwrites the
     * time with the stored value.
     */
    public UserCache() {
        updateDate = System.currentTimeMillis();
    }

    public UserCache(@NonNull String userId, @NonNull String dataId, @NonNull String rawData, long updateDate){
        this.userId = userId;
        this.dataId = dataId;
        this.rawData = rawData;
        this.updateDate = updateDate;
    }

    public String getDataId(){
        return dataId;
    }

    public int getId() {
        return id;
    }

    public String getRawData() {
        return rawData;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
