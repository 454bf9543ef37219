/*
 * Declares an empty Room DAO interface with no query methods yet.
 */
package app.splash

import androidx.room.Dao

@Dao
interface AuthDao
