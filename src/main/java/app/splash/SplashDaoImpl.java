/*
 * Implements the splash data access interface on a Room database. Inserts go through two insertion
 * adapters that bind entity fields, while the deletes and the run-counter update reuse shared
 * prepared statements. Each write runs in its own transaction, which commits only when the
 * statement completes without throwing. The two reads bind arguments into a pooled query and map
 * the cursor's first row. They always close the cursor and return the query to the pool.
 */
package app.splash;

import android.database.Cursor;

import androidx.annotation.Nullable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SplashDaoImpl implements SplashDao {
  // Every statement and transaction in this class runs against this database, supplied once
  // through the constructor.
  private final RoomDatabase __db;

  // Writes a full settings row, turning its four list fields into text through the string-list
  // converters.
  private final EntityInsertionAdapter<WsSplashSettingsData> __insertionAdapterOfWsSplashSettingsData;

  // Writes one picture row and stores the image bytes as a blob.
  private final EntityInsertionAdapter<WsSplashPicture> __insertionAdapterOfWsSplashPicture;

  // Shared statements are reused between calls. Each one is acquired before use and must be
  // released afterwards so the next caller can take the cached copy.
  private final SharedSQLiteStatement __preparedStmtOfDeleteSettings;

  private final SharedSQLiteStatement __preparedStmtOfIncrementSplashRun;

  private final SharedSQLiteStatement __preparedStmtOfDeletePicturesBefore;

  public SplashDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Only the SQL text is handed over here. The statement is compiled when it is first acquired.
    this.__insertionAdapterOfWsSplashSettingsData = new EntityInsertionAdapter<WsSplashSettingsData>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 6 follow this column order, and bind below must fill them in the same
        // order.
        return "INSERT OR REPLACE INTO `dalrera_core_sfr_splash_settings` (`splash_version`,`language`,`size`,`orientation`,`images`,`splash_run`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WsSplashSettingsData value) {
        // The splash version is a nullable Integer. A null binds SQL NULL rather than being
        // unboxed, which would throw.
        if (value.getSplashVersion() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getSplashVersion());
        }
        final String _tmp;
        // Each list field becomes a single text value. Whenever the converter returns null, the
        // column is bound as NULL.
        _tmp = StringListConverters.listToJson(value.getLanguage());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = StringListConverters.listToJson(value.getSize());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = StringListConverters.listToJson(value.getOrientation());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = StringListConverters.listToJson(value.getImages());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        // The run count is bound directly with no null check, so it is always written as a number.
        stmt.bindLong(6, value.getSplashRun());
      }
    };
    this.__insertionAdapterOfWsSplashPicture = new EntityInsertionAdapter<WsSplashPicture>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes on a unique or primary key is removed and this one
        // is written in its place.
        return "INSERT OR REPLACE INTO `dalrera_core_sfr_splash_pictures` (`version`,`image_index`,`language`,`orientation`,`image`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WsSplashPicture value) {
        // Version and index are bound as plain numbers. Language, orientation and image get NULL
        // when absent, and countPictures ignores rows with a NULL image.
        stmt.bindLong(1, value.version);
        stmt.bindLong(2, value.index);
        if (value.language == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.language);
        }
        if (value.orientation == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.orientation);
        }
        if (value.image == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.image);
        }
      }
    };
    this.__preparedStmtOfDeleteSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dalrera_core_sfr_splash_settings";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementSplashRun = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE dalrera_core_sfr_splash_settings SET splash_run=splash_run+1";
        return _query;
      }
    };
    // The single placeholder is the version threshold that deletePicturesBefore binds.
    this.__preparedStmtOfDeletePicturesBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dalrera_core_sfr_splash_pictures WHERE version < ?";
        return _query;
      }
    };
  }

  // Returns an empty list: no type converters need to be supplied from outside, because the list
  // conversions are called statically in the adapters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertSettings(WsSplashSettingsData settingsData) {
    // Refuses to run this blocking call from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
      // back.
      __insertionAdapterOfWsSplashSettingsData.insert(settingsData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPicture(WsSplashPicture picture) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWsSplashPicture.insert(picture);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSettings() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction begins and returned only after it ends, so no
    // other caller uses the compiled copy mid-use.
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSettings.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSettings.release(_stmt);
    }
  }

  @Override
  public void deletePicturesBefore(final int splashVersion) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfDeletePicturesBefore.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction starts. For example, 5 deletes pictures of every
    // version below 5. Rows whose version is NULL are kept, because NULL < 5 is not true in SQL.
    _stmt.bindLong(_argIndex, splashVersion);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePicturesBefore.release(_stmt);
    }
  }

  @Override
  public void incrementSplashRun() {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfIncrementSplashRun.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncrementSplashRun.release(_stmt);
    }
  }

  @Override
  public int countPictures(final int index, final int version, final String language,
      final String orientation) {
    final String _sql = "SELECT count(image_index) FROM dalrera_core_sfr_splash_pictures WHERE image_index=? AND version=? AND language=? AND orientation=? AND image NOT NULL LIMIT 1";
    // Borrows a pooled query object with room for four arguments. The release in the finally block
    // hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, index);
    _argIndex = 2;
    _statement.bindLong(_argIndex, version);
    _argIndex = 3;
    // A null language binds NULL, and language=NULL never matches in SQL, so the count comes out
    // as 0.
    if (language == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language);
    }
    _argIndex = 4;
    if (orientation == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orientation);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag makes rows be read straight from the cursor without copying, and no
    // cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A count query without GROUP BY returns a row, so the 0 branch covers only an empty cursor.
      // Example: two rows for index 2, version 5, en, portrait, one of them with a NULL image,
      // return 1.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  @Nullable
  public WsSplashSettingsData getSettings() {
    // SQLite sorts NULL below any number, so descending order puts the highest version first and
    // NULL versions last. With versions 3, 5 and NULL, the row with 5 is returned.
    final String _sql = "SELECT * FROM dalrera_core_sfr_splash_settings ORDER BY splash_version DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once. A missing column throws instead of reading
      // the wrong field.
      final int _cursorIndexOfSplashVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "splash_version");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
      final int _cursorIndexOfSplashRun = CursorUtil.getColumnIndexOrThrow(_cursor, "splash_run");
      final WsSplashSettingsData _result;
      if(_cursor.moveToFirst()) {
        _result = new WsSplashSettingsData();
        final Integer _tmpSplashVersion;
        // A NULL version stays null in the entity rather than reading as 0.
        if (_cursor.isNull(_cursorIndexOfSplashVersion)) {
          _tmpSplashVersion = null;
        } else {
          _tmpSplashVersion = _cursor.getInt(_cursorIndexOfSplashVersion);
        }
        _result.setSplashVersion(_tmpSplashVersion);
        final List<String> _tmpLanguage;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfLanguage);
        }
        // The converter receives null for a NULL column, mirroring how bind turns a null converter
        // result into NULL.
        _tmpLanguage = StringListConverters.jsonToList(_tmp);
        _result.setLanguage(_tmpLanguage);
        final List<String> _tmpSize;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSize);
        }
        _tmpSize = StringListConverters.jsonToList(_tmp_1);
        _result.setSize(_tmpSize);
        final List<String> _tmpOrientation;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOrientation)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOrientation);
        }
        _tmpOrientation = StringListConverters.jsonToList(_tmp_2);
        _result.setOrientation(_tmpOrientation);
        final List<String> _tmpImages;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfImages)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfImages);
        }
        _tmpImages = StringListConverters.jsonToList(_tmp_3);
        _result.setImages(_tmpImages);
        final int _tmpSplashRun;
        // The run count is read without a null check, matching how bind writes it.
        _tmpSplashRun = _cursor.getInt(_cursorIndexOfSplashRun);
        _result.setSplashRun(_tmpSplashRun);
      } else {
        // An empty table yields null, which the interface marks as allowed.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
