package licensekeys

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface LicenceKeySetDao {

    /**
     * A licence stored again for the same URL replaces the previous one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: LicenseKeyEntity)

    @Query("SELECT * FROM licence_key_set")
    fun getAll(): List<LicenseKeyEntity>

    @Delete
    fun delete(entity: LicenseKeyEntity)
}
