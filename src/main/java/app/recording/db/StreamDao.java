/*
 * Implements the record stream DAO on Room. It offers inserts that replace or skip clashing rows,
 * updates matched by stream id, and a delete of all rows. Each runs through Room's coroutine
 * executor inside one transaction. All three adapters share one binding of the eight columns: the
 * stream id is written as text by the converter, and playable is written as 1 or 0.
 */
package app.recording.db;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.recording.convert.UuidConverter;
import app.recording.model.RecordStreamEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the record_stream_entity table, written as Room writes its DAO classes. The
 * stream id is stored as text through UuidConverter.
 */
public final class StreamDao implements RecordStreamDao {
  private final RoomDatabase __db;

  /**
   * A new row that clashes with an existing one replaces it.
   */
  private final EntityInsertionAdapter<RecordStreamEntity> __insertReplaceAdapter;

  /**
   * A clashing new row is skipped, and the existing row is kept.
   */
  private final EntityInsertionAdapter<RecordStreamEntity> __insertIgnoreAdapter;

  /**
   * Finds the row by the id column. The WHERE value and the id written at position 1 come from the
   * same stream id.
   */
  private final EntityDeletionOrUpdateAdapter<RecordStreamEntity> __updateAdapter;

  /**
   * One converter instance serves all three adapters through bindAll.
   */
  private final UuidConverter __uuidConverter = new UuidConverter();

  /**
   * Compiled once and shared through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecordStreams;

  public StreamDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertReplaceAdapter = new EntityInsertionAdapter<RecordStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `record_stream_entity` (`id`,`recording_id`,`url`,`drm`,`format`,`begin_timestamp`,`end_timestamp`,`playable`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordStreamEntity value) {
        bindAll(stmt, value);
      }
    };
    this.__insertIgnoreAdapter = new EntityInsertionAdapter<RecordStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `record_stream_entity` (`id`,`recording_id`,`url`,`drm`,`format`,`begin_timestamp`,`end_timestamp`,`playable`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordStreamEntity value) {
        bindAll(stmt, value);
      }
    };
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<RecordStreamEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `record_stream_entity` SET `id` = ?,`recording_id` = ?,`url` = ?,`drm` = ?,`format` = ?,`begin_timestamp` = ?,`end_timestamp` = ?,`playable` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordStreamEntity value) {
        bindAll(stmt, value);
        // Position 9 is the WHERE id and gets the same text as position 1, so a stream row is
        // updated in place and keeps its id.
        stmt.bindString(9, __uuidConverter.fromUuid(value.getStreamId()));
      }
    };
    this.__preparedStmtOfDeleteAllRecordStreams = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM record_stream_entity";
      }
    };
  }

  /**
   * Positions follow the column order of the query texts: 1 id, 2 recording_id, 3 url, 4 drm, 5
   * format, 6 begin_timestamp, 7 end_timestamp, 8 playable. Changing the order here or in a query
   * text puts values into the wrong columns.
   */
  private void bindAll(SupportSQLiteStatement stmt, RecordStreamEntity value) {
    stmt.bindString(1, __uuidConverter.fromUuid(value.getStreamId()));
    stmt.bindString(2, value.getRecordingId());
    stmt.bindString(3, value.getUrl());
    stmt.bindString(4, value.getDrm());
    stmt.bindString(5, value.getFormat());
    stmt.bindLong(6, value.getBeginTimestamp());
    stmt.bindLong(7, value.getEndTimestamp());
    // Stored as 1 for true and 0 for false.
    stmt.bindLong(8, value.getPlayable() ? 1 : 0);
  }

  /**
   * No type converters are declared, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  @Override
  public Object insert(final RecordStreamEntity[] entities, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole array goes into one transaction. An exception on any entity rolls all of
          // them back.
          __insertReplaceAdapter.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final RecordStreamEntity[] entities, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each entity updates the row with its own id. An entity with no matching row changes
          // nothing.
          __updateAdapter.handleMultiple(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertIgnore(final RecordStreamEntity[] entities,
      Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns row ids in entity order, with -1 for each entity skipped by OR IGNORE.
          final List<Long> _result = __insertIgnoreAdapter.insertAndReturnIdsList(entities);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllRecordStreams(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in finally, so the next call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecordStreams.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllRecordStreams.release(_stmt);
        }
      }
    }, continuation);
  }
}
