/*
 * Runs the licence DAO calls as SQL bound by hand: inserts write all four columns with INSERT OR
 * REPLACE, deletes match on url only, and getAll maps every row back to a LicenseKeyEntity. The
 * two adapters are built once per database and reused by every call. Each write runs in its own
 * transaction, on the caller's thread.
 */
package licensekeys;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for the licence_key_set table, keyed by stream URL; the calls run on the caller's thread
 * (the licence cache calls them from the disk executor).
 */
public final class LicenceKeySetDaoImpl implements LicenceKeySetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LicenseKeyEntity> __insertionAdapterOfLicenseKeyEntity;

  private final EntityDeletionOrUpdateAdapter<LicenseKeyEntity> __deletionAdapterOfLicenseKeyEntity;

  public LicenceKeySetDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLicenseKeyEntity = new EntityInsertionAdapter<LicenseKeyEntity>(__db) {
      @Override
      public String createQuery() {
        // url is the primary key, so REPLACE makes a second licence for the same url overwrite the
        // first row.
        return "INSERT OR REPLACE INTO `licence_key_set` (`url`,`offlineLicenseKeySetId`,`licenceValidityMs`,`licenseDurationMs`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LicenseKeyEntity value) {
        // Indexes are 1-based and follow the column list of the INSERT; the entity's expiry fills
        // licenceValidityMs.
        statement.bindString(1, value.getKey());
        statement.bindBlob(2, value.getOfflineLicenseKeySetId());
        statement.bindLong(3, value.getExpiry());
        statement.bindLong(4, value.getLicenseDurationMs());
      }
    };
    this.__deletionAdapterOfLicenseKeyEntity = new EntityDeletionOrUpdateAdapter<LicenseKeyEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `licence_key_set` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, LicenseKeyEntity value) {
        // Only url is bound, so any entity with that url deletes the row whatever its other fields
        // hold; a url with no row deletes nothing.
        statement.bindString(1, value.getKey());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final LicenseKeyEntity entity) {
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only when the write returns; if it throws,
    // endTransaction in finally rolls it back and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLicenseKeyEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LicenseKeyEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLicenseKeyEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LicenseKeyEntity> getAll() {
    final String _sql = "SELECT * FROM licence_key_set";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name once, before the loop; a missing column throws instead of
      // reading a wrong one.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfKeySetId = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineLicenseKeySetId");
      final int _cursorIndexOfExpiry = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceValidityMs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "licenseDurationMs");
      // An empty table gives an empty list, never null.
      final List<LicenseKeyEntity> _result = new ArrayList<LicenseKeyEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new LicenseKeyEntity(
            _cursor.getString(_cursorIndexOfKey),
            _cursor.getBlob(_cursorIndexOfKeySetId),
            _cursor.getLong(_cursorIndexOfExpiry),
            _cursor.getLong(_cursorIndexOfDuration)));
      }
      return _result;
    } finally {
      // Runs even when a row fails to map, so the cursor is always closed and the statement handed
      // back to Room.
      _cursor.close();
      _statement.release();
    }
  }
}
