/*
 * Marks an empty Room data access interface that declares no queries.
 */
package app.splash;

import androidx.room.Dao;

@Dao
public interface PlaceholderDao {
}
