/*
 * Persists ChannelEntity objects in the SQLite table channel through Room and rebuilds them from
 * rows, one constructor argument per column across 22 columns. The constructor prepares four
 * pieces on the one RoomDatabase passed in: an insert-or-replace adapter, a delete adapter and an
 * update adapter that both match on service_id, and a shared delete-all statement. insert and
 * deleteAll are suspend writes that run inside a transaction. getByEpgId, getAll and getByIds are
 * suspend one-shot reads, while observeAll and observeAllFlow re-run their query whenever the
 * channel table changes. Flags pass through BooleanConverter and list columns through JSON
 * converters, so the adapters' column order and the mapping repeated in all five read methods must
 * change together.
 */
package app.channel;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.channel.convert.BooleanConverter;
import app.channel.convert.ImageListConverter;
import app.channel.convert.ItemListConverter;
import app.channel.convert.StringListConverter;
import app.channel.model.ChannelEntity;
import app.channel.model.ChannelImagesEntity;
import app.channel.model.ChannelStreamEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Every field is final and set during construction, and every method works through the same __db.
 * All SQL and all row mapping for the channel table are therefore concentrated in this class,
 * which the rest of the program reaches only through the ChannelDao interface.
 */
public final class ChannelDaoImpl implements ChannelDao {
  /**
   * Used to open and close transactions, run cursor queries, and get the invalidation tracker that
   * drives the observing queries. The adapters and the shared statement were built against this
   * same instance, so writes and reads always go to one database.
   */
  private final RoomDatabase __db;

  /**
   * Backs insert, which hands it the whole array. It binds the 22 column values of each entity
   * into one prepared INSERT OR REPLACE statement.
   */
  private final EntityInsertionAdapter<ChannelEntity> __insertionAdapterOfChannelEntity;

  /**
   * Matches rows by service_id alone. The other 21 columns of the entity it is given play no part
   * in which row is deleted.
   */
  private final EntityDeletionOrUpdateAdapter<ChannelEntity> __deletionAdapterOfChannelEntity;

  /**
   * Rewrites all 22 columns of the row whose service_id equals the entity's own service_id. The
   * WHERE clause gets its value from the same getter as the first SET slot.
   */
  private final EntityDeletionOrUpdateAdapter<ChannelEntity> __updateAdapterOfChannelEntity;

  /**
   * A statement with no parameters, compiled once and reused by deleteAll. Each use must acquire
   * it and later release it, so that a later call can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Shared by every bind and every read in this class. toInt on the write side and toBoolean on
   * the read side must form an exact round trip, or a stored flag comes back changed.
   */
  private final BooleanConverter boolConverter = new BooleanConverter();

  /**
   * Serializes the streams list to text for column 16 with toJson and turns it back with fromJson.
   * Both directions must agree on one format.
   */
  private final ItemListConverter streamConverter = new ItemListConverter();

  /**
   * Writes categories with toJson2 but reads them back with fromJson. Any change to the text
   * format on one side has to be mirrored on the other, or stored categories will no longer
   * decode.
   */
  private final StringListConverter stringListConverter = new StringListConverter();

  /**
   * Handles the images column: imagesToJson on write and imagesFromJson on read. Like the other
   * converters, it is created once per DAO instance and reused for every row.
   */
  private final ImageListConverter imageConverter = new ImageListConverter();

  /**
   * No SQL runs here. Each anonymous class only supplies the text of its statement and, where it
   * has parameters, how an entity's values fill them. Room runs that text later, when a method
   * first uses the adapter or statement.
   */
  public ChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelEntity = new EntityInsertionAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // The 22 column names and the 22 placeholders line up by position, and bind below fills
        // positions 1 to 22 in this same order. With OR REPLACE, a new row that collides with an
        // existing one on the primary key or a unique index deletes the old row instead of failing
        // the insert.
        return "INSERT OR REPLACE INTO `channel` (`service_id`,`id`,`epg_id`,`access`,`can_cast`,`uhd`,`npvr`,`npvr_id`,`is_adult`,`start_over`,`startover_id`,`timeshift`,`timeshift_id`,`session_controlled`,`stream_available`,`streams`,`title`,`description`,`number`,`categories`,`images`,`replay_catalog_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChannelEntity entity) {
        if (entity.getServiceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getServiceId());
        }
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getId());
        }
        if (entity.getEpgId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEpgId());
        }
        // The int from BooleanConverter is bound directly as a long, so toInt must always return a
        // value for every entity passed in. access, can_cast, uhd and npvr fill positions 4 to 7,
        // and is_adult, start_over, timeshift, session_controlled and stream_available follow at
        // 9, 10, 12, 14 and 15.
        final int _tmp = boolConverter.toInt(entity.getAccess());
        statement.bindLong(4, _tmp);
        final int _tmp_1 = boolConverter.toInt(entity.getCanCast());
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = boolConverter.toInt(entity.getUhd());
        statement.bindLong(6, _tmp_2);
        final int _tmp_3 = boolConverter.toInt(entity.getNpvr());
        statement.bindLong(7, _tmp_3);
        if (entity.getNpvrId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getNpvrId());
        }
        final int _tmp_4 = boolConverter.toInt(entity.isAdult());
        statement.bindLong(9, _tmp_4);
        final int _tmp_5 = boolConverter.toInt(entity.isStartOver());
        statement.bindLong(10, _tmp_5);
        if (entity.getStartOverId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getStartOverId());
        }
        final int _tmp_6 = boolConverter.toInt(entity.getTimeShift());
        statement.bindLong(12, _tmp_6);
        if (entity.getTimeShiftId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTimeShiftId());
        }
        final int _tmp_7 = boolConverter.toInt(entity.getSessionControlled());
        statement.bindLong(14, _tmp_7);
        final int _tmp_8 = boolConverter.toInt(entity.getStreamAvailable());
        statement.bindLong(15, _tmp_8);
        // The converter may return null, for example for a null list, and in that case the column
        // gets NULL. Otherwise the JSON text is stored as-is, and the read methods pass it to
        // fromJson.
        final String _tmp_9 = streamConverter.toJson(entity.getStreams());
        if (_tmp_9 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_9);
        }
        if (entity.getTitle() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDescription());
        }
        // number has no null branch, so it is always stored as an integer. Every query in this
        // class that orders its results does so by this column, ascending.
        statement.bindLong(19, entity.getNumber());
        // categories is the only list written with a method named differently from the one used to
        // read it. toJson2 here must stay paired with stringListConverter.fromJson in the read
        // loops.
        final String _tmp_10 = stringListConverter.toJson2(entity.getCategories());
        if (_tmp_10 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_10);
        }
        final String _tmp_11 = imageConverter.imagesToJson(entity.getImages());
        if (_tmp_11 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_11);
        }
        if (entity.getReplayCatalogId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getReplayCatalogId());
        }
      }
    };
    // Deletes at most the rows whose service_id equals the entity's value. If getServiceId returns
    // null, NULL is bound, and because "service_id = NULL" is never true in SQL, nothing is
    // deleted.
    this.__deletionAdapterOfChannelEntity = new EntityDeletionOrUpdateAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `channel` WHERE `service_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChannelEntity entity) {
        if (entity.getServiceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getServiceId());
        }
      }
    };
    // There are 23 parameters: 22 SET values followed by the WHERE key. With OR ABORT, if the new
    // values break a constraint, SQLite stops the statement and undoes its changes instead of
    // replacing or ignoring rows.
    this.__updateAdapterOfChannelEntity = new EntityDeletionOrUpdateAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `channel` SET `service_id` = ?,`id` = ?,`epg_id` = ?,`access` = ?,`can_cast` = ?,`uhd` = ?,`npvr` = ?,`npvr_id` = ?,`is_adult` = ?,`start_over` = ?,`startover_id` = ?,`timeshift` = ?,`timeshift_id` = ?,`session_controlled` = ?,`stream_available` = ?,`streams` = ?,`title` = ?,`description` = ?,`number` = ?,`categories` = ?,`images` = ?,`replay_catalog_id` = ? WHERE `service_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChannelEntity entity) {
        if (entity.getServiceId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getServiceId());
        }
        if (entity.getId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getId());
        }
        if (entity.getEpgId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getEpgId());
        }
        final int _tmp = boolConverter.toInt(entity.getAccess());
        statement.bindLong(4, _tmp);
        final int _tmp_1 = boolConverter.toInt(entity.getCanCast());
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = boolConverter.toInt(entity.getUhd());
        statement.bindLong(6, _tmp_2);
        final int _tmp_3 = boolConverter.toInt(entity.getNpvr());
        statement.bindLong(7, _tmp_3);
        if (entity.getNpvrId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getNpvrId());
        }
        final int _tmp_4 = boolConverter.toInt(entity.isAdult());
        statement.bindLong(9, _tmp_4);
        final int _tmp_5 = boolConverter.toInt(entity.isStartOver());
        statement.bindLong(10, _tmp_5);
        if (entity.getStartOverId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getStartOverId());
        }
        final int _tmp_6 = boolConverter.toInt(entity.getTimeShift());
        statement.bindLong(12, _tmp_6);
        if (entity.getTimeShiftId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getTimeShiftId());
        }
        final int _tmp_7 = boolConverter.toInt(entity.getSessionControlled());
        statement.bindLong(14, _tmp_7);
        final int _tmp_8 = boolConverter.toInt(entity.getStreamAvailable());
        statement.bindLong(15, _tmp_8);
        final String _tmp_9 = streamConverter.toJson(entity.getStreams());
        if (_tmp_9 == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, _tmp_9);
        }
        if (entity.getTitle() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getDescription());
        }
        statement.bindLong(19, entity.getNumber());
        final String _tmp_10 = stringListConverter.toJson2(entity.getCategories());
        if (_tmp_10 == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, _tmp_10);
        }
        final String _tmp_11 = imageConverter.imagesToJson(entity.getImages());
        if (_tmp_11 == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, _tmp_11);
        }
        if (entity.getReplayCatalogId() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getReplayCatalogId());
        }
        // Key for the WHERE clause
        if (entity.getServiceId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.getServiceId());
        }
      }
    };
    // No parameters are bound, so one shared statement can serve every deleteAll call without any
    // rebinding between calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the channel table.
        final String _query = "DELETE FROM channel";
        return _query;
      }
    };
  }

  /**
   * The true flag asks CoroutinesRoom to run the Callable as a write inside a transaction. The
   * suspend caller resumes with Unit once every entity in the array has been handled.
   */
  @Override
  public Object insert(final ChannelEntity[] channels, final Continuation<? super Unit> $completion)
      {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The transaction wraps the whole batch. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction in the finally block rolls everything back. For example, with
        // three entities where the second fails, none of the three is stored.
        __db.beginTransaction();
        try {
          // Entities are inserted in array order. If two entries collide on the same key, the
          // later one replaces the earlier one because of OR REPLACE. An empty array inserts
          // nothing, and the transaction still commits.
          __insertionAdapterOfChannelEntity.insert(channels);
          __db.setTransactionSuccessful();
          // Kotlin's Unit singleton is the value a suspend function declared to return Unit must
          // hand back.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The suspend result is the number of rows the delete removed. It is boxed as Integer to match
   * the Continuation type.
   */
  @Override
  public Object deleteAll(final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is acquired before the transaction starts and released in the finally
        // block after endTransaction. That order returns it for reuse even when
        // executeUpdateDelete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of changed rows. For example, a table holding
          // 40 channels yields 40, and an already empty table yields 0.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Looks up a channel by epg_id and resolves to one entity, or to null when no row matches.
   */
  @Override
  public Object getByEpgId(final String epgId, final Continuation<? super ChannelEntity> $completion) {
    // There is no ORDER BY and no LIMIT. The query can match several rows, but only the first row
    // the cursor yields is mapped.
    final String _sql = "SELECT * FROM channel WHERE epg_id = ?";
    // The argument is bound here on the calling thread. The query itself then runs inside the
    // Callable passed to CoroutinesRoom.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null epgId is bound as NULL. Since "epg_id = NULL" is never true in SQL, that lookup
    // always resolves to null, even when rows with a NULL epg_id exist.
    if (epgId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, epgId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a plain read that is not wrapped in a transaction. This
    // statement is used only once, so the finally block below releases it.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ChannelEntity>() {
      @Override
      public ChannelEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are found by name once, before any row is read, so the mapping does
          // not rely on the order SELECT * returns. getColumnIndexOrThrow fails if a column is
          // missing from the result.
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
          final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
          final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
          final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
          final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
          final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
          final int _cursorIndexOfIsStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
          final int _cursorIndexOfStartOverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
          final int _cursorIndexOfTimeShift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
          final int _cursorIndexOfTimeShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
          final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
          final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
          final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
          final ChannelEntity _result;
          // moveToFirst returns false on an empty result, which leads to the null branch. If
          // several rows share the epg_id, which one comes first is undefined, because the query
          // has no ORDER BY.
          if (_cursor.moveToFirst()) {
            final String _tmpServiceId;
            // Text columns that may hold NULL are checked with isNull first. This keeps a NULL in
            // the database as a Java null in the entity.
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null;
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            }
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            // Each flag is read as an int and turned back into a boolean by the same converter
            // that wrote it. There is no isNull check on these columns.
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAccess);
            final boolean _tmpAccess;
            _tmpAccess = boolConverter.toBoolean(_tmp);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
            final boolean _tmpCanCast;
            _tmpCanCast = boolConverter.toBoolean(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
            final boolean _tmpUhd;
            _tmpUhd = boolConverter.toBoolean(_tmp_2);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
            final boolean _tmpNpvr;
            _tmpNpvr = boolConverter.toBoolean(_tmp_3);
            final String _tmpNpvrId;
            if (_cursor.isNull(_cursorIndexOfNpvrId)) {
              _tmpNpvrId = null;
            } else {
              _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
            final boolean _tmpIsAdult;
            _tmpIsAdult = boolConverter.toBoolean(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsStartOver);
            final boolean _tmpIsStartOver;
            _tmpIsStartOver = boolConverter.toBoolean(_tmp_5);
            final String _tmpStartOverId;
            if (_cursor.isNull(_cursorIndexOfStartOverId)) {
              _tmpStartOverId = null;
            } else {
              _tmpStartOverId = _cursor.getString(_cursorIndexOfStartOverId);
            }
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfTimeShift);
            final boolean _tmpTimeShift;
            _tmpTimeShift = boolConverter.toBoolean(_tmp_6);
            final String _tmpTimeShiftId;
            if (_cursor.isNull(_cursorIndexOfTimeShiftId)) {
              _tmpTimeShiftId = null;
            } else {
              _tmpTimeShiftId = _cursor.getString(_cursorIndexOfTimeShiftId);
            }
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
            final boolean _tmpSessionControlled;
            _tmpSessionControlled = boolConverter.toBoolean(_tmp_7);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
            final boolean _tmpStreamAvailable;
            _tmpStreamAvailable = boolConverter.toBoolean(_tmp_8);
            final String _tmp_9;
            // The stored JSON text, or null, is passed to the converter. fromJson is called even
            // when the column is NULL, so the converter decides what a missing list becomes.
            if (_cursor.isNull(_cursorIndexOfStreams)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
            }
            final List<ChannelStreamEntity> _tmpStreams;
            _tmpStreams = streamConverter.fromJson(_tmp_9);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpNumber;
            _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
            }
            final List<String> _tmpCategories;
            _tmpCategories = stringListConverter.fromJson(_tmp_10);
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfImages);
            }
            final List<ChannelImagesEntity> _tmpImages;
            _tmpImages = imageConverter.imagesFromJson(_tmp_11);
            final String _tmpReplayCatalogId;
            if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
              _tmpReplayCatalogId = null;
            } else {
              _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
            }
            // The arguments are positional and must match ChannelEntity's parameter order.
            // Swapping two String arguments, such as title and description, would still compile
            // and would silently swap the fields.
            _result = new ChannelEntity(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpIsStartOver,_tmpStartOverId,_tmpTimeShift,_tmpTimeShiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId);
          } else {
            // No matching row means a null result, which the suspend caller receives as its value.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released whether mapping succeeds or throws.
          // This is the right point to release here because this query runs only once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns LiveData holding every channel ordered by number. It is recomputed with this same
   * Callable each time the channel table is reported changed while the LiveData has active
   * observers.
   */
  @Override
  public LiveData<List<ChannelEntity>> observeAll() {
    final String _sql = "SELECT * FROM channel ORDER BY number ASC";
    // The statement is acquired once, when observeAll is called. It is not acquired per
    // recomputation, because the Callable below reuses it on every run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only the table named "channel" is watched, so a change to any other table does not trigger a
    // recomputation. The false flag runs each query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
          final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
          final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
          final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
          final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
          final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
          final int _cursorIndexOfIsStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
          final int _cursorIndexOfStartOverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
          final int _cursorIndexOfTimeShift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
          final int _cursorIndexOfTimeShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
          final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
          final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
          final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
          // The list is sized to the cursor's row count up front, so appending rows never has to
          // grow it.
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row once. An empty
          // table yields an empty list, not null.
          while (_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpServiceId;
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null;
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            }
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAccess);
            final boolean _tmpAccess;
            _tmpAccess = boolConverter.toBoolean(_tmp);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
            final boolean _tmpCanCast;
            _tmpCanCast = boolConverter.toBoolean(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
            final boolean _tmpUhd;
            _tmpUhd = boolConverter.toBoolean(_tmp_2);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
            final boolean _tmpNpvr;
            _tmpNpvr = boolConverter.toBoolean(_tmp_3);
            final String _tmpNpvrId;
            if (_cursor.isNull(_cursorIndexOfNpvrId)) {
              _tmpNpvrId = null;
            } else {
              _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
            final boolean _tmpIsAdult;
            _tmpIsAdult = boolConverter.toBoolean(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsStartOver);
            final boolean _tmpIsStartOver;
            _tmpIsStartOver = boolConverter.toBoolean(_tmp_5);
            final String _tmpStartOverId;
            if (_cursor.isNull(_cursorIndexOfStartOverId)) {
              _tmpStartOverId = null;
            } else {
              _tmpStartOverId = _cursor.getString(_cursorIndexOfStartOverId);
            }
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfTimeShift);
            final boolean _tmpTimeShift;
            _tmpTimeShift = boolConverter.toBoolean(_tmp_6);
            final String _tmpTimeShiftId;
            if (_cursor.isNull(_cursorIndexOfTimeShiftId)) {
              _tmpTimeShiftId = null;
            } else {
              _tmpTimeShiftId = _cursor.getString(_cursorIndexOfTimeShiftId);
            }
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
            final boolean _tmpSessionControlled;
            _tmpSessionControlled = boolConverter.toBoolean(_tmp_7);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
            final boolean _tmpStreamAvailable;
            _tmpStreamAvailable = boolConverter.toBoolean(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfStreams)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
            }
            final List<ChannelStreamEntity> _tmpStreams;
            _tmpStreams = streamConverter.fromJson(_tmp_9);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpNumber;
            _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
            }
            final List<String> _tmpCategories;
            _tmpCategories = stringListConverter.fromJson(_tmp_10);
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfImages);
            }
            final List<ChannelImagesEntity> _tmpImages;
            _tmpImages = imageConverter.imagesFromJson(_tmp_11);
            final String _tmpReplayCatalogId;
            if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
              _tmpReplayCatalogId = null;
            } else {
              _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
            }
            // A fresh ChannelEntity is built for each row and on each recomputation, so separate
            // emissions never share entity objects.
            _item = new ChannelEntity(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpIsStartOver,_tmpStartOverId,_tmpTimeShift,_tmpTimeShiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement stays acquired for the next
          // recomputation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-time read of all channels in ascending number order. Unlike observeAll and observeAllFlow, it
   * does not follow later changes.
   */
  @Override
  public Object getAll(final Continuation<? super List<ChannelEntity>> $completion) {
    // This is the same SQL as in observeAll and observeAllFlow, so all three return channels in
    // the same ascending number order. The relative order of rows with equal numbers is not fixed.
    final String _sql = "SELECT * FROM channel ORDER BY number ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        // Each call to getAll acquires its own statement. That statement is released together with
        // the cursor in the finally block below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
          final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
          final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
          final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
          final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
          final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
          final int _cursorIndexOfIsStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
          final int _cursorIndexOfStartOverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
          final int _cursorIndexOfTimeShift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
          final int _cursorIndexOfTimeShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
          final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
          final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
          final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
          // Presized from getCount, as in the other list queries.
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpServiceId;
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null;
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            }
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAccess);
            final boolean _tmpAccess;
            _tmpAccess = boolConverter.toBoolean(_tmp);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
            final boolean _tmpCanCast;
            _tmpCanCast = boolConverter.toBoolean(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
            final boolean _tmpUhd;
            _tmpUhd = boolConverter.toBoolean(_tmp_2);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
            final boolean _tmpNpvr;
            _tmpNpvr = boolConverter.toBoolean(_tmp_3);
            final String _tmpNpvrId;
            if (_cursor.isNull(_cursorIndexOfNpvrId)) {
              _tmpNpvrId = null;
            } else {
              _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
            final boolean _tmpIsAdult;
            _tmpIsAdult = boolConverter.toBoolean(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsStartOver);
            final boolean _tmpIsStartOver;
            _tmpIsStartOver = boolConverter.toBoolean(_tmp_5);
            final String _tmpStartOverId;
            if (_cursor.isNull(_cursorIndexOfStartOverId)) {
              _tmpStartOverId = null;
            } else {
              _tmpStartOverId = _cursor.getString(_cursorIndexOfStartOverId);
            }
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfTimeShift);
            final boolean _tmpTimeShift;
            _tmpTimeShift = boolConverter.toBoolean(_tmp_6);
            final String _tmpTimeShiftId;
            if (_cursor.isNull(_cursorIndexOfTimeShiftId)) {
              _tmpTimeShiftId = null;
            } else {
              _tmpTimeShiftId = _cursor.getString(_cursorIndexOfTimeShiftId);
            }
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
            final boolean _tmpSessionControlled;
            _tmpSessionControlled = boolConverter.toBoolean(_tmp_7);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
            final boolean _tmpStreamAvailable;
            _tmpStreamAvailable = boolConverter.toBoolean(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfStreams)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
            }
            final List<ChannelStreamEntity> _tmpStreams;
            _tmpStreams = streamConverter.fromJson(_tmp_9);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpNumber;
            _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
            }
            final List<String> _tmpCategories;
            _tmpCategories = stringListConverter.fromJson(_tmp_10);
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfImages);
            }
            final List<ChannelImagesEntity> _tmpImages;
            _tmpImages = imageConverter.imagesFromJson(_tmp_11);
            final String _tmpReplayCatalogId;
            if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
              _tmpReplayCatalogId = null;
            } else {
              _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
            }
            _item = new ChannelEntity(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpIsStartOver,_tmpStartOverId,_tmpTimeShift,_tmpTimeShiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId);
            // Rows are appended in cursor order, so the list keeps the ORDER BY number sequence.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Unlike the observing queries, both the cursor and the statement are given up here,
          // because this Callable runs exactly once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns the channels whose id is in the list, ordered by number rather than by their position
   * in ids.
   */
  @Override
  public Object getByIds(final List<String> ids, final Continuation<? super List<ChannelEntity>> $completion) {
    // The SQL has to be built on each call because the number of placeholders depends on the list
    // size. For example, ids ["a","b","c"] produce "SELECT * FROM channel WHERE id IN (?,?,?)
    // ORDER BY number ASC".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM channel WHERE id IN (");
    // ids.size() is called directly, so a null list throws here before any query runs.
    final int _inputSize = ids.size();
    // One "?" per requested id
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // An id that matches no row is skipped, so the result can be shorter than ids. An id repeated
    // in the list still returns its row only once, because IN tests membership.
    _stringBuilder.append(") ORDER BY number ASC");
    final String _sql = _stringBuilder.toString();
    // The statement is acquired with exactly one argument slot per id, matching the placeholders
    // appended above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize + 0);
    int _argIndex = 1;
    // Values are bound to positions 1 to n in list order, for the example "a", "b" and "c" at 1, 2
    // and 3. A null element binds NULL, which never equals any id and so matches no row.
    for (String _id : ids) {
      if (_id == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _id);
      }
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Like the other one-shot reads, this runs outside a transaction. The statement is released in
    // the finally block after the cursor closes.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
          final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
          final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
          final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
          final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
          final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
          final int _cursorIndexOfIsStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
          final int _cursorIndexOfStartOverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
          final int _cursorIndexOfTimeShift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
          final int _cursorIndexOfTimeShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
          final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
          final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
          final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
          // Rows come back in number order, already sorted by SQLite, so no reordering happens in
          // Java.
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpServiceId;
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null;
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            }
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAccess);
            final boolean _tmpAccess;
            _tmpAccess = boolConverter.toBoolean(_tmp);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
            final boolean _tmpCanCast;
            _tmpCanCast = boolConverter.toBoolean(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
            final boolean _tmpUhd;
            _tmpUhd = boolConverter.toBoolean(_tmp_2);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
            final boolean _tmpNpvr;
            _tmpNpvr = boolConverter.toBoolean(_tmp_3);
            final String _tmpNpvrId;
            if (_cursor.isNull(_cursorIndexOfNpvrId)) {
              _tmpNpvrId = null;
            } else {
              _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
            final boolean _tmpIsAdult;
            _tmpIsAdult = boolConverter.toBoolean(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsStartOver);
            final boolean _tmpIsStartOver;
            _tmpIsStartOver = boolConverter.toBoolean(_tmp_5);
            final String _tmpStartOverId;
            if (_cursor.isNull(_cursorIndexOfStartOverId)) {
              _tmpStartOverId = null;
            } else {
              _tmpStartOverId = _cursor.getString(_cursorIndexOfStartOverId);
            }
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfTimeShift);
            final boolean _tmpTimeShift;
            _tmpTimeShift = boolConverter.toBoolean(_tmp_6);
            final String _tmpTimeShiftId;
            if (_cursor.isNull(_cursorIndexOfTimeShiftId)) {
              _tmpTimeShiftId = null;
            } else {
              _tmpTimeShiftId = _cursor.getString(_cursorIndexOfTimeShiftId);
            }
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
            final boolean _tmpSessionControlled;
            _tmpSessionControlled = boolConverter.toBoolean(_tmp_7);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
            final boolean _tmpStreamAvailable;
            _tmpStreamAvailable = boolConverter.toBoolean(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfStreams)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
            }
            final List<ChannelStreamEntity> _tmpStreams;
            _tmpStreams = streamConverter.fromJson(_tmp_9);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpNumber;
            _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
            }
            final List<String> _tmpCategories;
            _tmpCategories = stringListConverter.fromJson(_tmp_10);
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfImages);
            }
            final List<ChannelImagesEntity> _tmpImages;
            _tmpImages = imageConverter.imagesFromJson(_tmp_11);
            final String _tmpReplayCatalogId;
            if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
              _tmpReplayCatalogId = null;
            } else {
              _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
            }
            // Built with the same positional argument order as every other read method. A change
            // to ChannelEntity's parameters must be applied in all five of them.
            _item = new ChannelEntity(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpIsStartOver,_tmpStartOverId,_tmpTimeShift,_tmpTimeShiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Returns a Flow that emits the full ordered channel list when it is collected, and again after
   * each change to the channel table.
   */
  @Override
  public Flow<List<ChannelEntity>> observeAllFlow() {
    // This is the same query text as observeAll, so the Flow and the LiveData deliver identical
    // lists for the same table state.
    final String _sql = "SELECT * FROM channel ORDER BY number ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Like observeAll, the Flow reruns this Callable after every change to the channel table. So
    // the statement outlives a single query and is released only in finalize.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"channel"}, new Callable<List<ChannelEntity>>() {
      @Override
      public List<ChannelEntity> call() throws Exception {
        // Each emission opens a new cursor with the same bound statement. The statement has no
        // parameters, so nothing needs rebinding between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
          final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
          final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
          final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
          final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
          final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
          final int _cursorIndexOfIsStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
          final int _cursorIndexOfStartOverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
          final int _cursorIndexOfTimeShift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
          final int _cursorIndexOfTimeShiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
          final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
          final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
          final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
          // A new list is created for each emission. Collectors therefore receive a separate list
          // each time, never one that is modified in place.
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChannelEntity _item;
            final String _tmpServiceId;
            if (_cursor.isNull(_cursorIndexOfServiceId)) {
              _tmpServiceId = null;
            } else {
              _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
            }
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAccess);
            final boolean _tmpAccess;
            _tmpAccess = boolConverter.toBoolean(_tmp);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
            final boolean _tmpCanCast;
            _tmpCanCast = boolConverter.toBoolean(_tmp_1);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
            final boolean _tmpUhd;
            _tmpUhd = boolConverter.toBoolean(_tmp_2);
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
            final boolean _tmpNpvr;
            _tmpNpvr = boolConverter.toBoolean(_tmp_3);
            final String _tmpNpvrId;
            if (_cursor.isNull(_cursorIndexOfNpvrId)) {
              _tmpNpvrId = null;
            } else {
              _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
            final boolean _tmpIsAdult;
            _tmpIsAdult = boolConverter.toBoolean(_tmp_4);
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsStartOver);
            final boolean _tmpIsStartOver;
            _tmpIsStartOver = boolConverter.toBoolean(_tmp_5);
            final String _tmpStartOverId;
            if (_cursor.isNull(_cursorIndexOfStartOverId)) {
              _tmpStartOverId = null;
            } else {
              _tmpStartOverId = _cursor.getString(_cursorIndexOfStartOverId);
            }
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfTimeShift);
            final boolean _tmpTimeShift;
            _tmpTimeShift = boolConverter.toBoolean(_tmp_6);
            final String _tmpTimeShiftId;
            if (_cursor.isNull(_cursorIndexOfTimeShiftId)) {
              _tmpTimeShiftId = null;
            } else {
              _tmpTimeShiftId = _cursor.getString(_cursorIndexOfTimeShiftId);
            }
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
            final boolean _tmpSessionControlled;
            _tmpSessionControlled = boolConverter.toBoolean(_tmp_7);
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
            final boolean _tmpStreamAvailable;
            _tmpStreamAvailable = boolConverter.toBoolean(_tmp_8);
            final String _tmp_9;
            if (_cursor.isNull(_cursorIndexOfStreams)) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
            }
            final List<ChannelStreamEntity> _tmpStreams;
            _tmpStreams = streamConverter.fromJson(_tmp_9);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final int _tmpNumber;
            // number is read with getInt. It is the same column the ORDER BY sorts on, so the
            // values in the list rise from one entity to the next.
            _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
            final String _tmp_10;
            if (_cursor.isNull(_cursorIndexOfCategories)) {
              _tmp_10 = null;
            } else {
              _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
            }
            final List<String> _tmpCategories;
            _tmpCategories = stringListConverter.fromJson(_tmp_10);
            final String _tmp_11;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp_11 = null;
            } else {
              _tmp_11 = _cursor.getString(_cursorIndexOfImages);
            }
            final List<ChannelImagesEntity> _tmpImages;
            _tmpImages = imageConverter.imagesFromJson(_tmp_11);
            final String _tmpReplayCatalogId;
            if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
              _tmpReplayCatalogId = null;
            } else {
              _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
            }
            _item = new ChannelEntity(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpIsStartOver,_tmpStartOverId,_tmpTimeShift,_tmpTimeShiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each emission.
          _cursor.close();
        }
      }

      // Same release rule as observeAll: not in call(), because call() runs once per emission.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns Collections.emptyList, an immutable shared list, so adding to the result throws
   * UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
