/*
 * Keeps analytics sessions, their tags and a capped queue of realtime tags in a Room database.
 * Writes go either through insertion or deletion adapters or through shared statements run by
 * execute, and each write runs inside its own transaction. Reads go through queryList or queryInt,
 * which bind the arguments, pick a cursor reader by two flags and always close the cursor. A
 * session counts as open while session_duration is NULL: closeSessions fills that column in, and
 * both session deletes skip open rows. Realtime tags are capped by keeping the lowest dbIds, and
 * countExcessRealtimeTags uses the same subquery as the trim, so it predicts how many rows the
 * trim will remove.
 */
package app.database2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.services.core.internal.data.RealtimeTag;
import com.dalrera.android.services.core.internal.data.Session;
import com.dalrera.android.services.core.internal.data.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the Session, Tag and RealtimeTag tables. Objects held in a column (application,
 * device, network, os, trigger, key-value bundles) are stored as JSON text through
 * CustomDataConverters. Suspending methods run off the caller's thread.
 */
public final class SessionTagDaoImpl implements SessionDao {
  private final RoomDatabase database;

  /**
   * One converter instance is shared by all three insertion adapters and all three cursor readers;
   * it turns column objects into JSON text on write and parses that text back on read.
   */
  private final CustomDataConverters converter = new CustomDataConverters();

  /**
   * The adapters and shared statements below are built once in the constructor and then reused;
   * execute acquires a shared statement before each run and releases it afterwards.
   */
  private final EntityInsertionAdapter<Session> sessionInsertion;

  private final EntityInsertionAdapter<Tag> tagInsertion;

  private final EntityInsertionAdapter<RealtimeTag> realtimeTagInsertion;

  private final EntityDeletionOrUpdateAdapter<RealtimeTag> realtimeTagDeletion;

  private final SharedSQLiteStatement deleteClosedSessions;

  private final SharedSQLiteStatement deleteTags;

  private final SharedSQLiteStatement deleteSessionsWithoutTags;

  private final SharedSQLiteStatement trimRealtimeTags;

  private final SharedSQLiteStatement closeSessions;

  private final SharedSQLiteStatement updateRtTagsCount;

  /**
   * The bind positions in each adapter must follow the column order of that adapter's INSERT text,
   * so adding or moving a column means changing the query and its bind method together.
   */
  public SessionTagDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.sessionInsertion = new EntityInsertionAdapter<Session>(__db) {
        @Override
        @NonNull
        public String createQuery() {
          // nullif turns a bound id of 0 into NULL, so an entity that has not been saved yet gets
          // a key chosen by the database instead of 0; OR ABORT makes a constraint conflict abort
          // the statement and throw.
          return "INSERT OR ABORT INTO `Session` (`session_id`,`session_ts`,`session_type`,`session_trigger`,`session_duration`,`session_application`,`session_os`,`session_device`,`session_network`,`session_rt_tags_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(@NonNull SupportSQLiteStatement stmt, @NonNull Session in) {
          stmt.bindLong(1, in.dbId);
          bindLong(stmt, 2, in.getTsInMillis());
          bindString(stmt, 3, in.getType());
          // These converter results are bound with stmt.bindString directly rather than through
          // the null-aware helper, so the converter must return non-null text for them.
          stmt.bindString(4, converter.entityToJson(in.getTriggerFull()));
          // The Integer is widened to a long; a null duration is stored as NULL, which is what
          // marks the session as still open.
          bindLong(stmt, 5, in.getDurationInSecond() == null ? null : in.getDurationInSecond().longValue());
          stmt.bindString(6, converter.fromApplication(in.getApplication()));
          stmt.bindString(7, converter.fromOs(in.getOs()));
          stmt.bindString(8, converter.fromDevice(in.getDevice()));
          stmt.bindString(9, converter.fromNetwork(in.getNetwork()));
          bindLong(stmt, 10, in.getRtTagsCount() == null ? null : in.getRtTagsCount().longValue());
        }
      };
    this.tagInsertion = new EntityInsertionAdapter<Tag>(__db) {
        @Override
        @NonNull
        public String createQuery() {
          return "INSERT OR ABORT INTO `Tag` (`dbId`,`tag_session_id`,`tag_ts`,`tag_type`,`tag_key`,`tag_value`,`tag_info`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
        }

        @Override
        public void bind(@NonNull SupportSQLiteStatement stmt, @NonNull Tag in) {
          // As with sessions, a dbId of 0 becomes NULL through nullif, so a new tag gets a fresh
          // key.
          stmt.bindLong(1, in.dbId);
          stmt.bindLong(2, in.sessionId);
          bindString(stmt, 3, in.ts);
          bindString(stmt, 4, in.type);
          bindString(stmt, 5, in.key);
          bindString(stmt, 6, in.value);
          // The key-value bundle is stored as converter JSON in the tag_info column and is parsed
          // back by readTags.
          stmt.bindString(7, converter.fromBundle(in.kvStore));
        }
      };
    this.realtimeTagInsertion = new EntityInsertionAdapter<RealtimeTag>(__db) {
        @Override
        @NonNull
        public String createQuery() {
          return "INSERT OR ABORT INTO `RealtimeTag` (`dbId`,`rt_tag_session_id`,`rt_tag_session_type`,`rt_tag_ts`,`rt_tag_type`,`rt_tag_key`,`rt_tag_value`,`rt_tag_identity`,`rt_tag_line`,`rt_tag_order`,`rt_tag_duration_ms`,`rt_tag_kv`,`rt_tag_os`,`rt_tag_device`,`rt_tag_network`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(@NonNull SupportSQLiteStatement stmt, @NonNull RealtimeTag in) {
          stmt.bindLong(1, in.getDbId());
          bindString(stmt, 2, in.getSessionId());
          bindString(stmt, 3, in.getSessionType());
          bindString(stmt, 4, in.getTs());
          bindString(stmt, 5, in.getType());
          bindString(stmt, 6, in.getKey());
          bindString(stmt, 7, in.getValue());
          bindString(stmt, 8, in.getIdentity());
          bindString(stmt, 9, in.getLine());
          bindString(stmt, 10, in.getOrder());
          bindLong(stmt, 11, in.getDurationInMs() == null ? null : in.getDurationInMs().longValue());
          stmt.bindString(12, converter.fromBundle(in.getKvStore()));
          bindString(stmt, 13, in.getOsVersionName());
          bindString(stmt, 14, in.getAppVersionName());
          stmt.bindString(15, converter.fromNetwork(in.getNetwork()));
        }
      };
    this.realtimeTagDeletion = new EntityDeletionOrUpdateAdapter<RealtimeTag>(__db) {
        @Override
        @NonNull
        public String createQuery() {
          // Only dbId is bound, so the other fields of the passed tag have no effect on which row
          // is deleted.
          return "DELETE FROM `RealtimeTag` WHERE `dbId` = ?";
        }

        @Override
        public void bind(@NonNull SupportSQLiteStatement stmt, @NonNull RealtimeTag in) {
          stmt.bindLong(1, in.getDbId());
        }
      };
    this.deleteClosedSessions = new SharedSQLiteStatement(__db) {
        @Override
        @NonNull
        public String createQuery() {
          // Removes closed sessions whose id is at most the bound id. For a cutoff of 7, a closed
          // session 5 is deleted, while an open session 3 survives because its duration is still
          // NULL.
          return "DELETE FROM session WHERE session_id <= ? AND session_duration IS NOT NULL";
        }
      };
    this.deleteTags = new SharedSQLiteStatement(__db) {
        @Override
        @NonNull
        public String createQuery() {
          // Unlike the session delete, this one ignores whether the session is open, so it removes
          // every tag whose session id is at most the cutoff.
          return "DELETE FROM tag WHERE tag_session_id <= ?";
        }
      };
    this.deleteSessionsWithoutTags = new SharedSQLiteStatement(__db) {
        @Override
        @NonNull
        public String createQuery() {
          // The LEFT JOIN gives a NULL tag_session_id for sessions without any matching tag; the
          // outer duration test then keeps open sessions even when they have no tags yet.
          return "DELETE FROM session WHERE session_duration IS NOT NULL AND session_id IN (SELECT S.session_id FROM session S LEFT JOIN tag T ON S.session_id=T.tag_session_id WHERE T.tag_session_id IS NULL)";
        }
      };
    this.trimRealtimeTags = new SharedSQLiteStatement(__db) {
        @Override
        @NonNull
        public String createQuery() {
          // Keeps the rows with the lowest dbIds and deletes the rest. With ids 1 to 15 and a
          // limit of 10, rows 11 to 15 go; a limit of 0 empties the table, and in SQLite a
          // negative limit means no bound, which keeps every row.
          return "DELETE FROM realtimetag where dbId NOT IN (SELECT DISTINCT dbId  FROM realtimetag order by dbId asc limit ?)";
        }
      };
    this.closeSessions = new SharedSQLiteStatement(__db) {
        @Override
        @NonNull
        public String createQuery() {
          // Fills in the duration of every open session in whole seconds, rounded down, plus one.
          // For ts 10500 and session_ts 1000: (10500 - 1000) / 1000 = 9 in integer division, plus
          // 1 gives 10.
          return "UPDATE session SET session_duration = (((? - session_ts) /1000) +1)  WHERE session_duration IS NULL";
        }
      };
    this.updateRtTagsCount = new SharedSQLiteStatement(__db) {
        @Override
        @NonNull
        public String createQuery() {
          // The placeholders take the count first and the session id second, and updateRtTagsCount
          // passes its arguments to execute in that order.
          return "UPDATE session SET session_rt_tags_count = ? WHERE session_id == ?";
        }
      };
  }

  /**
   * Both helpers bind SQL NULL for a null value, since the plain statement bind methods take no
   * null.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static void bindLong(SupportSQLiteStatement stmt, int index, Long value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  /**
   * A NULL column stays null here instead of being read as a value.
   */
  private static String readString(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  /**
   * Column indexes are looked up by name once, before the loop, and a missing column throws; all
   * callers select *, so the readers do not depend on column order.
   */
  private List<Session> readSessions(Cursor _cursor) {
    final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
    final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "session_ts");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "session_type");
    final int _cursorIndexOfTrigger = CursorUtil.getColumnIndexOrThrow(_cursor, "session_trigger");
    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "session_duration");
    final int _cursorIndexOfApplication = CursorUtil.getColumnIndexOrThrow(_cursor, "session_application");
    final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "session_os");
    final int _cursorIndexOfDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "session_device");
    final int _cursorIndexOfNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "session_network");
    final int _cursorIndexOfRtTagsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "session_rt_tags_count");
    final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Session _item = new Session();
      _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
      // The isNull check keeps a NULL timestamp as null rather than letting it be read as a
      // number.
      _item.setTsInMillis(_cursor.isNull(_cursorIndexOfTs) ? null : _cursor.getLong(_cursorIndexOfTs));
      _item.setType(readString(_cursor, _cursorIndexOfType));
      _item.setTriggerFull(converter.toEntityFromJson(readString(_cursor, _cursorIndexOfTrigger)));
      // The duration is written as a long but read back as an int, so values beyond the int range
      // do not come back intact.
      _item.setDurationInSecond(_cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getInt(_cursorIndexOfDuration));
      _item.setApplication(converter.toApplication(readString(_cursor, _cursorIndexOfApplication)));
      _item.setOs(converter.toOs(readString(_cursor, _cursorIndexOfOs)));
      _item.setDevice(converter.toDevice(readString(_cursor, _cursorIndexOfDevice)));
      _item.setNetwork(converter.toNetwork(readString(_cursor, _cursorIndexOfNetwork)));
      _item.setRtTagsCount(_cursor.isNull(_cursorIndexOfRtTagsCount) ? null : _cursor.getInt(_cursorIndexOfRtTagsCount));
      _result.add(_item);
    }
    return _result;
  }

  private List<Tag> readTags(Cursor _cursor) {
    final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_session_id");
    final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_ts");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_type");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_key");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_value");
    final int _cursorIndexOfKvStore = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_info");
    final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Tag _item = new Tag();
      _item.dbId = _cursor.getLong(_cursorIndexOfDbId);
      // The session id is read without a NULL check, in the same way the insert binds it as a
      // plain long.
      _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
      _item.ts = readString(_cursor, _cursorIndexOfTs);
      _item.type = readString(_cursor, _cursorIndexOfType);
      _item.key = readString(_cursor, _cursorIndexOfKey);
      _item.value = readString(_cursor, _cursorIndexOfValue);
      _item.kvStore = converter.toBundle(readString(_cursor, _cursorIndexOfKvStore));
      _result.add(_item);
    }
    return _result;
  }

  private List<RealtimeTag> readRealtimeTags(Cursor _cursor) {
    final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_session_id");
    final int _cursorIndexOfSessionType = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_session_type");
    final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_ts");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_type");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_key");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_value");
    final int _cursorIndexOfIdentity = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_identity");
    final int _cursorIndexOfLine = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_line");
    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_order");
    final int _cursorIndexOfDurationInMs = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_duration_ms");
    final int _cursorIndexOfKvStore = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_kv");
    final int _cursorIndexOfOsVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_os");
    final int _cursorIndexOfAppVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_device");
    final int _cursorIndexOfNetwork = CursorUtil.getColumnIndexOrThrow(_cursor, "rt_tag_network");
    final List<RealtimeTag> _result = new ArrayList<RealtimeTag>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final RealtimeTag _item = new RealtimeTag();
      _item.setDbId(_cursor.getLong(_cursorIndexOfDbId));
      _item.setSessionId(readString(_cursor, _cursorIndexOfSessionId));
      _item.setSessionType(readString(_cursor, _cursorIndexOfSessionType));
      _item.setTs(readString(_cursor, _cursorIndexOfTs));
      _item.setType(readString(_cursor, _cursorIndexOfType));
      _item.setKey(readString(_cursor, _cursorIndexOfKey));
      _item.setValue(readString(_cursor, _cursorIndexOfValue));
      _item.setIdentity(readString(_cursor, _cursorIndexOfIdentity));
      _item.setLine(readString(_cursor, _cursorIndexOfLine));
      _item.setOrder(readString(_cursor, _cursorIndexOfOrder));
      _item.setDurationInMs(_cursor.isNull(_cursorIndexOfDurationInMs) ? null : _cursor.getInt(_cursorIndexOfDurationInMs));
      _item.setKvStore(converter.toBundle(readString(_cursor, _cursorIndexOfKvStore)));
      _item.setOsVersionName(readString(_cursor, _cursorIndexOfOsVersionName));
      _item.setAppVersionName(readString(_cursor, _cursorIndexOfAppVersionName));
      _item.setNetwork(converter.toNetwork(readString(_cursor, _cursorIndexOfNetwork)));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Returns an empty list when nothing matches. The cursor is closed and the query released in
   * finally, even if reading a row throws.
   */
  private <T> List<T> queryList(String sql, Object[] args, boolean sessions, boolean tags) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    bindArgs(_statement, args);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      @SuppressWarnings("unchecked")
      final List<T> _result = (List<T>) (sessions ? readSessions(_cursor) : tags ? readTags(_cursor) : readRealtimeTags(_cursor));
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the first column of the first row and returns 0 both when there is no row and when the
   * value is NULL.
   */
  private int queryInt(String sql, Object[] args) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    bindArgs(_statement, args);
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Bind positions are 1-based. Strings are bound as text and every other argument is cast to
   * Number and bound as a long, so a null argument or one that is not a number throws.
   */
  private static void bindArgs(RoomSQLiteQuery statement, Object[] args) {
    for (int i = 0; i < args.length; i++) {
      if (args[i] instanceof String) {
        statement.bindString(i + 1, (String) args[i]);
      } else {
        statement.bindLong(i + 1, ((Number) args[i]).longValue());
      }
    }
  }

  /**
   * Every argument is bound as a long, in the order given. The statement runs in its own
   * transaction and the shared statement goes back to the pool in finally.
   */
  private int execute(SharedSQLiteStatement shared, Object... args) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    for (int i = 0; i < args.length; i++) {
      _stmt.bindLong(i + 1, ((Number) args[i]).longValue());
    }
    database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows that were changed or deleted, which
      // trimRealtimeTags passes on to its caller.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // When the update throws, setTransactionSuccessful is skipped, so ending the transaction
      // rolls the change back.
      database.endTransaction();
      shared.release(_stmt);
    }
  }

  /**
   * Runs the callable through Room's coroutine support outside a transaction, with a cancellation
   * signal so a cancelled coroutine can stop the query. As with any suspending function called
   * from Java, the Object returned is either the result or the suspension marker.
   */
  private <T> Object suspending(final Callable<T> callable, final Continuation<? super T> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, callable, $completion);
  }

  /**
   * Wraps the callable in a begin, mark successful and end sequence, and throws away its result;
   * the true flag has Room run the block where transactions are expected.
   */
  private Object inTransaction(final Callable<?> callable, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          callable.call();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getOpenSession(final Continuation<? super Session> $completion) {
    return suspending(new Callable<Session>() {
      @Override
      public Session call() {
        // Takes the open session with the highest id and returns null when no session is open.
        final List<Session> _sessions = queryList("SELECT * FROM session WHERE session_duration IS NULL ORDER BY session_id DESC LIMIT 1", new Object[0], true, false);
        return _sessions.isEmpty() ? null : _sessions.get(0);
      }
    }, $completion);
  }

  @Override
  @NonNull
  public List<Session> getRecentClosedSessions() {
    // The inner query picks the ten closed sessions with the highest ids, and the outer one
    // reorders them oldest first.
    return queryList("SELECT * FROM (SELECT * FROM session WHERE session_duration IS NOT NULL ORDER BY session_id desc LIMIT 10) ORDER BY session_id asc", new Object[0], true, false);
  }

  @Override
  @NonNull
  public List<Tag> getRecentTags(long sessionId) {
    // Returns at most the 200 newest tags of one session, oldest first, by the same inner and
    // outer ordering.
    return queryList("SELECT * FROM (SELECT * FROM Tag WHERE tag_session_id=? ORDER by dbId desc LIMIT 200) ORDER by dbId asc", new Object[] { sessionId }, false, true);
  }

  @Override
  @NonNull
  public List<Session> getSessionsWithTagType(@NonNull String type) {
    // Returns every session that has at least one tag of the given type, in ascending id order.
    return queryList("SELECT * FROM session WHERE session_id IN (SELECT DISTINCT tag_session_id FROM tag WHERE tag_type=?) ORDER BY session_id asc", new Object[] { type }, true, false);
  }

  @Override
  @NonNull
  public List<Tag> getTagsByType(long sessionId, @NonNull String type) {
    // Returns the tags of one session that have the given type, oldest first by dbId.
    return queryList("SELECT DISTINCT *  FROM Tag WHERE tag_session_id=? AND tag_type=? order by dbId asc", new Object[] { sessionId, type }, false, true);
  }

  @Override
  public int countTags(long sessionId) {
    // A session with no tags gives 0, because count(*) always yields one row.
    database.assertNotSuspendingTransaction();
    return queryInt("SELECT count(*) FROM Tag WHERE tag_session_id=?", new Object[] { sessionId });
  }

  @Override
  public Object countRealtimeTags(final Continuation<? super Integer> $completion) {
    return suspending(new Callable<Integer>() {
      @Override
      public Integer call() {
        return queryInt("SELECT count(*) FROM realtimetag", new Object[0]);
      }
    }, $completion);
  }

  @Override
  public int countExcessRealtimeTags(int maxTagNumber) {
    database.assertNotSuspendingTransaction();
    // Uses the same subquery as the trim statement, so the count equals the number of rows that
    // trimRealtimeTags would delete with the same limit.
    return queryInt("SELECT count(*) FROM realtimetag where dbId NOT IN (SELECT DISTINCT dbId  FROM realtimetag order by dbId asc limit ?)", new Object[] { maxTagNumber });
  }

  @Override
  public int countClosedSessions() {
    database.assertNotSuspendingTransaction();
    // Counts only sessions whose duration is set, which are the ones the session deletes can
    // remove.
    return queryInt("SELECT count(*) FROM session WHERE session_duration IS NOT NULL ", new Object[0]);
  }

  @Override
  public Object getRealtimeTags(final int limit, final Continuation<? super List<RealtimeTag>> $completion) {
    return suspending(new Callable<List<RealtimeTag>>() {
      @Override
      public List<RealtimeTag> call() {
        // Reads the oldest rows first, up to the limit, which are the same rows that a trim with
        // that limit keeps.
        return queryList("SELECT DISTINCT * FROM realtimetag order by dbId asc limit ?", new Object[] { limit }, false, false);
      }
    }, $completion);
  }

  @Override
  public Object insertSession(final Session session, final Continuation<? super Long> $completion) {
    // Returns the row id assigned by the insert, which is the new session_id when the id bound was
    // 0.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() {
        database.beginTransaction();
        try {
          final long _result = sessionInsertion.insertAndReturnId(session);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertRealtimeTag(final RealtimeTag tag, final Continuation<? super Unit> $completion) {
    // The insert runs inside inTransaction; a constraint failure there throws and the insert is
    // not committed.
    return inTransaction(new Callable<Object>() {
      @Override
      public Object call() {
        realtimeTagInsertion.insert(tag);
        return null;
      }
    }, $completion);
  }

  @Override
  public void deleteClosedSessionsBefore(long session_id) {
    // Unlike the suspending methods, this runs on the caller's thread and blocks until the delete
    // is done.
    execute(deleteClosedSessions, session_id);
  }

  @Override
  public void deleteTagsBefore(long sessionId) {
    execute(deleteTags, sessionId);
  }

  @Override
  public Object deleteSessionsWithoutTags(final Continuation<? super Unit> $completion) {
    return suspending(new Callable<Unit>() {
      @Override
      public Unit call() {
        // Open sessions are kept by the statement itself, so it can run while a session is still
        // being recorded.
        execute(deleteSessionsWithoutTags);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  @Override
  public Object trimRealtimeTags(final int maxTagNumber, final Continuation<? super Integer> $completion) {
    return suspending(new Callable<Integer>() {
      @Override
      public Integer call() {
        // Returns the number of rows deleted, which is 0 when the table already holds no more rows
        // than the limit.
        return execute(trimRealtimeTags, maxTagNumber);
      }
    }, $completion);
  }

  @Override
  public Object deleteRealtimeTags(final List<RealtimeTag> tagList, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() {
        database.beginTransaction();
        try {
          // handleMultiple runs the delete once per tag and returns the total of rows removed; a
          // tag whose dbId no longer exists adds 0.
          final int _result = realtimeTagDeletion.handleMultiple(tagList);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object closeSessions(final long ts, final Continuation<? super Unit> $completion) {
    return suspending(new Callable<Unit>() {
      @Override
      public Unit call() {
        // Must run before the session deletes if sessions that are still open are meant to be
        // pruned, since those deletes skip rows whose duration is NULL.
        execute(closeSessions, ts);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  @Override
  public Object insertTag(final Tag tag, final Continuation<? super Unit> $completion) {
    return inTransaction(new Callable<Object>() {
      @Override
      public Object call() {
        tagInsertion.insert(tag);
        return null;
      }
    }, $completion);
  }

  @Override
  public Object updateRtTagsCount(final long sessionId, final int rtTagsCount, final Continuation<? super Unit> $completion) {
    return suspending(new Callable<Unit>() {
      @Override
      public Unit call() {
        // If no session has the given id, the update matches no row and nothing changes.
        execute(updateRtTagsCount, rtTagsCount, sessionId);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  /**
   * The converters are created by this DAO itself; Room is asked to supply none.
   */
  public static List<Class<?>> getRequiredTypeConverters() {
    // An empty list means Room has no converter instances to pass to this DAO.
    return Collections.emptyList();
  }
}
