/*
 * Implements the service_config DAO on Room, storing one configuration string per service name.
 * Each public method runs through CoroutinesRoom.execute and resumes the given Continuation with
 * its result. Writes pass true and also open their own transaction, while the read passes false.
 * The adapters and the delete-all statement are built once in the constructor and share the one
 * RoomDatabase.
 */
package app.storage2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.ServiceConfigEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ServiceConfigDaoImpl implements ServiceConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ServiceConfigEntity> __insertionAdapterOfServiceConfigEntity;

  private final EntityDeletionOrUpdateAdapter<ServiceConfigEntity> __deletionAdapterOfServiceConfigEntity;

  private final EntityDeletionOrUpdateAdapter<ServiceConfigEntity> __updateAdapterOfServiceConfigEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ServiceConfigDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE lets insert act as an upsert: an entity that clashes with a unique
    // constraint overwrites the existing row instead of failing.
    this.__insertionAdapterOfServiceConfigEntity = new EntityInsertionAdapter<ServiceConfigEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `service_config` (`service_name`,`service_config`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ServiceConfigEntity value) {
        if (value.getServiceName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getServiceName());
        }
        // A null config is stored as SQL NULL, which getServiceConfig later reads back as null.
        if (value.getServiceConfig() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getServiceConfig());
        }
      }
    };
    this.__deletionAdapterOfServiceConfigEntity = new EntityDeletionOrUpdateAdapter<ServiceConfigEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `service_config` WHERE `service_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ServiceConfigEntity value) {
        if (value.getServiceName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getServiceName());
        }
      }
    };
    this.__updateAdapterOfServiceConfigEntity = new EntityDeletionOrUpdateAdapter<ServiceConfigEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `service_config` SET `service_name` = ?,`service_config` = ? WHERE `service_name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ServiceConfigEntity value) {
        if (value.getServiceName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getServiceName());
        }
        if (value.getServiceConfig() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getServiceConfig());
        }
        // service_name fills both the SET slot and the WHERE slot. The row is therefore matched by
        // the name it already has, and in effect only its config changes.
        if (value.getServiceName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getServiceName());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM service_config";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because both columns are plain strings needing no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object getServiceConfig(final String name, Continuation<? super String> $completion) {
    // Only the service_config column is selected, so the cursor reads it by index 0 instead of
    // looking the column up by name.
    final String _sql = "SELECT service_config FROM service_config WHERE service_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // The result is null both when no row has this name and when the stored config is NULL,
          // so callers cannot tell the two apart from the return value.
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is released in finally after endTransaction, so even a failed delete frees
        // it for the next call. The deleted-row count is dropped and Unit is returned.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final ServiceConfigEntity[] entities,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole array is inserted in one transaction. An exception skips
          // setTransactionSuccessful, so endTransaction rolls back every row of the batch; an
          // empty array commits no rows.
          __insertionAdapterOfServiceConfigEntity.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
