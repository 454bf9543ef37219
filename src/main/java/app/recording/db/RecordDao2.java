/*
 * Stores and reads `record_entity` rows in an Android Room database by implementing `RecordDao`,
 * with suspend-style methods that take a `Continuation` plus one `LiveData` query. Each query, and
 * each write, goes through the shared `__db`. Reads build a `RoomSQLiteQuery`, run a `Callable`
 * through `CoroutinesRoom.execute` or the invalidation tracker, and turn each cursor row into a
 * `RecordEntity` using the same 22-column sequence. Writes open a transaction and use statement
 * helpers built once in the constructor. The two converter fields are used on both sides: the
 * write binders store images and playable in whatever form `ImageListConverter` and
 * `IntBooleanConverter` produce, and the read mappers turn those columns back through the
 * converters' `to` methods.
 */
package app.recording.db;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.recording.convert.ImageListConverter;
import app.recording.convert.IntBooleanConverter;
import app.recording.model.RecordEntity;
import app.recording.model.RecordImageEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds one `RoomDatabase` and a fixed set of statement helpers, all assigned in the constructor
 * and never reassigned. Each method acquires and releases its own cursor, query or shared
 * statement, so calls do not share per-call state through fields.
 */
public final class RecordDao2 implements RecordDao {
  /**
   * The database every adapter, shared statement, query and transaction in this class runs
   * against. It is passed to each helper's constructor, so all of them prepare their statements on
   * this same database.
   */
  private final RoomDatabase __db;

  /**
   * Writer used by `insert`. It binds the 22 entity values into an `INSERT OR REPLACE`, so a row
   * that clashes with an existing key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<RecordEntity> __insertReplaceAdapterOfRecordEntity;

  /**
   * Writer used by `insertIgnore`. It binds exactly like the replace writer but uses `INSERT OR
   * IGNORE`, so a clashing entity is dropped and the stored row stays as it was.
   */
  private final EntityInsertionAdapter<RecordEntity> __insertIgnoreAdapterOfRecordEntity;

  private final EntityDeletionOrUpdateAdapter<RecordEntity> __deletionAdapterOfRecordEntity;

  /**
   * Writer used by `update`. It binds all 22 values as the new content, then binds the recording
   * id and begin timestamp again to pick the row to overwrite.
   */
  private final EntityDeletionOrUpdateAdapter<RecordEntity> __updateAdapterOfRecordEntity;

  /**
   * Turns the images list into one string for column 13 on write, and that string back into a list
   * on read. The three write binders and the four read mappers all use this one instance, so both
   * directions must stay in step with the text already stored.
   */
  private final ImageListConverter __imageListConverter = new ImageListConverter();

  /**
   * Maps the playable flag to an integer for column 20 on write, and back to a boolean on read.
   * Changing either direction changes how rows already on disk are read.
   */
  private final IntBooleanConverter __intBooleanConverter = new IntBooleanConverter();

  /**
   * Reusable statement for `deleteAllRecords`. `acquire` hands out the compiled statement, and
   * `release` must follow each use so the next call can get it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecords;

  /**
   * Builds every write helper once. Each helper holds the SQL text from its `createQuery` and a
   * `bind` routine that fills that SQL's placeholders from one entity.
   */
  public RecordDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertReplaceAdapterOfRecordEntity = new EntityInsertionAdapter<RecordEntity>(__db) {
      @Override
      public String createQuery() {
        // The 22 named columns and the 22 placeholders line up one to one, and `bind` fills
        // placeholder n in that order. Adding a column means changing this list, the placeholder
        // count and every bind index together.
        return "INSERT OR REPLACE INTO `record_entity` (`recording_id`,`title`,`subtitle`,`epg_id`,`diffusion_id`,`plurimedia_id`,`record_status_code`,`record_recurrence_code`,`begin_timestamp`,`end_timestamp`,`begin_margin`,`end_margin`,`images`,`short_synopsis`,`long_synopsis`,`morality_level`,`year`,`category`,`sub_category`,`playable`,`occurrence_id`,`expire_timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
        // Each nullable string is checked first, so a null field is stored as SQL NULL rather than
        // as text. The read mappers mirror this with `isNull` and give back a Java null.
        if (value.getRecordingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecordingId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubtitle());
        }
        if (value.getEpgId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEpgId());
        }
        if (value.getDiffusionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDiffusionId());
        }
        if (value.getPlurimediaId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlurimediaId());
        }
        // The status code comes from a primitive getter, so it has no null branch here. The read
        // mappers likewise use plain `getInt` for it.
        stmt.bindLong(7, value.getRecordStatusCode());
        // The recurrence code is a boxed `Integer`. Null becomes SQL NULL, and any other value is
        // widened to a long by `bindLong`.
        if (value.getRecordRecurrenceCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRecordRecurrenceCode());
        }
        // Both timestamps and both margins are primitive longs and are bound without null checks.
        // `begin_timestamp` is also half of the pair that the update statement matches on.
        stmt.bindLong(9, value.getBeginTimestamp());
        stmt.bindLong(10, value.getEndTimestamp());
        stmt.bindLong(11, value.getBeginMargin());
        stmt.bindLong(12, value.getEndMargin());
        // The list goes through the converter first, and the null test applies to the converter's
        // output, not to the list. Whatever the converter returns for an empty or missing list
        // decides whether column 13 holds text or NULL.
        final String _tmp = __imageListConverter.fromImageList(value.getImages());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getShortSynopsis() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShortSynopsis());
        }
        if (value.getLongSynopsis() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLongSynopsis());
        }
        if (value.getMoralityLevel() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getMoralityLevel());
        }
        if (value.getYear() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getYear());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCategory());
        }
        if (value.getSubCategory() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSubCategory());
        }
        // `playable` always passes through the boolean converter and is always bound as a number.
        // It is never NULL in rows written here.
        stmt.bindLong(20, __intBooleanConverter.fromBoolean(value.getPlayable()));
        if (value.getOccurrenceId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getOccurrenceId());
        }
        // The expiry is a boxed `Long`, so a missing expiry is stored as NULL and comes back as
        // null. A value of 0 is stored as 0 and comes back as 0, not as null.
        if (value.getExpireTimestamp() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getExpireTimestamp());
        }
      }
    };
    // The binding matches the replace writer field for field; only the conflict clause differs.
    // That clause is what lets `insertIgnore` report skipped rows.
    this.__insertIgnoreAdapterOfRecordEntity = new EntityInsertionAdapter<RecordEntity>(__db) {
      @Override
      public String createQuery() {
        // With `OR IGNORE`, a key clash skips only that row, without aborting the statement. One
        // duplicate in a batch therefore does not stop the other entities from being written.
        return "INSERT OR IGNORE INTO `record_entity` (`recording_id`,`title`,`subtitle`,`epg_id`,`diffusion_id`,`plurimedia_id`,`record_status_code`,`record_recurrence_code`,`begin_timestamp`,`end_timestamp`,`begin_margin`,`end_margin`,`images`,`short_synopsis`,`long_synopsis`,`morality_level`,`year`,`category`,`sub_category`,`playable`,`occurrence_id`,`expire_timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
        if (value.getRecordingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecordingId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubtitle());
        }
        if (value.getEpgId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEpgId());
        }
        if (value.getDiffusionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDiffusionId());
        }
        if (value.getPlurimediaId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlurimediaId());
        }
        // The bind indexes must match this writer's column list exactly as in the replace writer.
        // A change to one of the three 22-value binders needs the same change in the other two.
        stmt.bindLong(7, value.getRecordStatusCode());
        if (value.getRecordRecurrenceCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRecordRecurrenceCode());
        }
        stmt.bindLong(9, value.getBeginTimestamp());
        stmt.bindLong(10, value.getEndTimestamp());
        stmt.bindLong(11, value.getBeginMargin());
        stmt.bindLong(12, value.getEndMargin());
        // Column 13 gets the same converter output as in the replace and update writers, so a row
        // written through any of them reads back the same way.
        final String _tmp = __imageListConverter.fromImageList(value.getImages());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getShortSynopsis() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShortSynopsis());
        }
        if (value.getLongSynopsis() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLongSynopsis());
        }
        if (value.getMoralityLevel() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getMoralityLevel());
        }
        if (value.getYear() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getYear());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCategory());
        }
        if (value.getSubCategory() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSubCategory());
        }
        stmt.bindLong(20, __intBooleanConverter.fromBoolean(value.getPlayable()));
        if (value.getOccurrenceId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getOccurrenceId());
        }
        if (value.getExpireTimestamp() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getExpireTimestamp());
        }
      }
    };
    this.__deletionAdapterOfRecordEntity = new EntityDeletionOrUpdateAdapter<RecordEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `record_entity` WHERE `recording_id` = ? AND `begin_timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
        if (value.getRecordingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecordingId());
        }
        stmt.bindLong(2, value.getBeginTimestamp());
      }
    };
    // Update writer: `SET` rewrites all 22 columns, and the `WHERE` clause uses the entity's own
    // recording id and begin timestamp to find the row.
    this.__updateAdapterOfRecordEntity = new EntityDeletionOrUpdateAdapter<RecordEntity>(__db) {
      @Override
      public String createQuery() {
        // With `OR ABORT`, a constraint violation stops this statement and raises an error.
        // Because `update` runs inside a transaction, that error also undoes the earlier entities
        // of the same batch.
        return "UPDATE OR ABORT `record_entity` SET `recording_id` = ?,`title` = ?,`subtitle` = ?,`epg_id` = ?,`diffusion_id` = ?,`plurimedia_id` = ?,`record_status_code` = ?,`record_recurrence_code` = ?,`begin_timestamp` = ?,`end_timestamp` = ?,`begin_margin` = ?,`end_margin` = ?,`images` = ?,`short_synopsis` = ?,`long_synopsis` = ?,`morality_level` = ?,`year` = ?,`category` = ?,`sub_category` = ?,`playable` = ?,`occurrence_id` = ?,`expire_timestamp` = ? WHERE `recording_id` = ? AND `begin_timestamp` = ?";
      }

      // Indexes 1 to 22 follow the `SET` list in order; indexes 23 and 24 fill the two `WHERE`
      // placeholders at the end.
      @Override
      public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
        if (value.getRecordingId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecordingId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubtitle());
        }
        if (value.getEpgId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEpgId());
        }
        if (value.getDiffusionId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDiffusionId());
        }
        if (value.getPlurimediaId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPlurimediaId());
        }
        // The status code is bound unconditionally here too, so the update writer cannot set the
        // column to NULL.
        stmt.bindLong(7, value.getRecordStatusCode());
        if (value.getRecordRecurrenceCode() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRecordRecurrenceCode());
        }
        stmt.bindLong(9, value.getBeginTimestamp());
        stmt.bindLong(10, value.getEndTimestamp());
        stmt.bindLong(11, value.getBeginMargin());
        stmt.bindLong(12, value.getEndMargin());
        final String _tmp = __imageListConverter.fromImageList(value.getImages());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
        if (value.getShortSynopsis() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getShortSynopsis());
        }
        if (value.getLongSynopsis() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLongSynopsis());
        }
        if (value.getMoralityLevel() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getMoralityLevel());
        }
        if (value.getYear() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getYear());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCategory());
        }
        if (value.getSubCategory() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSubCategory());
        }
        // `playable` uses the same converter call as the insert writers, so an update cannot store
        // a different encoding for the flag.
        stmt.bindLong(20, __intBooleanConverter.fromBoolean(value.getPlayable()));
        if (value.getOccurrenceId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getOccurrenceId());
        }
        if (value.getExpireTimestamp() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getExpireTimestamp());
        }
        // Placeholder 23 is the recording id again, read from the same entity as placeholder 1.
        // Because the match uses the values being written, an update cannot move a row to a new id
        // or begin time. For example, an entity with id A and begin 100 only touches a stored row
        // (A, 100); if the stored row is (A, 90), nothing matches and nothing changes.
        if (value.getRecordingId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getRecordingId());
        }
        // Placeholder 24 is the begin timestamp, the second half of the match. It comes from the
        // same getter as placeholder 9.
        stmt.bindLong(24, value.getBeginTimestamp());
      }
    };
    // Shared statement for `deleteAllRecords`. It has no placeholders, so one compiled statement
    // can be reused across calls with no rebinding.
    this.__preparedStmtOfDeleteAllRecords = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no `WHERE` clause, so running this removes every row in `record_entity`.
        final String _query = "DELETE FROM record_entity";
        return _query;
      }
    };
  }

  /**
   * Reports the converter classes the database must supply to this object. The list is empty
   * because both converters are created directly as fields here.
   */
  public static List<Class<?>> getRequiredTypeConverters() {
    return Collections.<Class<?>>emptyList();
  }

  /**
   * Returns every row whose recording id is in `ids`. The SQL is built per call because the number
   * of placeholders depends on the list size. An empty list or no matches gives an empty list, not
   * null.
   */
  @Override
  public Object getRecordsByIds(final List<String> ids,
      Continuation<? super List<RecordEntity>> continuation) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM record_entity WHERE recording_id IN (");
    final int _inputSize = ids.size();
    // One `?` is appended per id, separated by commas. For example, three ids give `IN (?,?,?)`,
    // while an empty list leaves the parentheses empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the id count because this query has no other parameters. `acquire`
    // needs the count to size its bind slots.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding starts at index 1 and follows list order, so the nth id fills the nth placeholder. A
    // null id binds SQL NULL, which equals nothing under SQL rules and so matches no row. A
    // duplicate id only repeats a placeholder and does not duplicate result rows.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Passing false means the read is not wrapped in a transaction. The `Callable`'s return value
    // is the result delivered through `continuation`.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RecordEntity>>() {
      @Override
      public List<RecordEntity> call() throws Exception {
        // With `false`, the cursor is used as returned rather than copied, so it must be closed in
        // the `finally` below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop, so the mapping does not
          // depend on the column order of `SELECT *`. A missing column throws here, before any row
          // is read.
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfDiffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
          final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "plurimedia_id");
          final int _cursorIndexOfRecordStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_status_code");
          final int _cursorIndexOfRecordRecurrenceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_recurrence_code");
          final int _cursorIndexOfBeginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_timestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_timestamp");
          final int _cursorIndexOfBeginMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_margin");
          final int _cursorIndexOfEndMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "end_margin");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfShortSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "short_synopsis");
          final int _cursorIndexOfLongSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "long_synopsis");
          final int _cursorIndexOfMoralityLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "morality_level");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_category");
          final int _cursorIndexOfPlayable = CursorUtil.getColumnIndexOrThrow(_cursor, "playable");
          final int _cursorIndexOfOccurrenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "occurrence_id");
          final int _cursorIndexOfExpireTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_timestamp");
          // The list is sized to the row count up front, so adding rows does not make it grow.
          final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
          // The cursor starts before the first row, so an empty result skips the loop and returns
          // the empty list.
          while(_cursor.moveToNext()) {
            final RecordEntity _item;
            final String _tmpRecordingId;
            // Each nullable column is checked with `isNull` before it is read, so SQL NULL becomes
            // a Java null rather than a default value.
            if (_cursor.isNull(_cursorIndexOfRecordingId)) {
              _tmpRecordingId = null;
            } else {
              _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            final String _tmpDiffusionId;
            if (_cursor.isNull(_cursorIndexOfDiffusionId)) {
              _tmpDiffusionId = null;
            } else {
              _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            }
            final String _tmpPlurimediaId;
            if (_cursor.isNull(_cursorIndexOfPlurimediaId)) {
              _tmpPlurimediaId = null;
            } else {
              _tmpPlurimediaId = _cursor.getString(_cursorIndexOfPlurimediaId);
            }
            final int _tmpRecordStatusCode;
            // The status code is read straight into an int with no null check, matching the
            // primitive constructor parameter and the unconditional bind on the write side.
            _tmpRecordStatusCode = _cursor.getInt(_cursorIndexOfRecordStatusCode);
            final Integer _tmpRecordRecurrenceCode;
            if (_cursor.isNull(_cursorIndexOfRecordRecurrenceCode)) {
              _tmpRecordRecurrenceCode = null;
            } else {
              _tmpRecordRecurrenceCode = _cursor.getInt(_cursorIndexOfRecordRecurrenceCode);
            }
            // The two timestamps and two margins are read directly as longs with no null branch,
            // matching the unconditional `bindLong` calls in the writers.
            final long _tmpBeginTimestamp;
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final long _tmpBeginMargin;
            _tmpBeginMargin = _cursor.getLong(_cursorIndexOfBeginMargin);
            final long _tmpEndMargin;
            _tmpEndMargin = _cursor.getLong(_cursorIndexOfEndMargin);
            final List<RecordImageEntity> _tmpImages;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImages);
            }
            // The images text is always handed to `toImageList`, even when the column is NULL.
            // What the entity holds for a NULL column is therefore decided by the converter.
            _tmpImages = __imageListConverter.toImageList(_tmp);
            final String _tmpShortSynopsis;
            if (_cursor.isNull(_cursorIndexOfShortSynopsis)) {
              _tmpShortSynopsis = null;
            } else {
              _tmpShortSynopsis = _cursor.getString(_cursorIndexOfShortSynopsis);
            }
            final String _tmpLongSynopsis;
            if (_cursor.isNull(_cursorIndexOfLongSynopsis)) {
              _tmpLongSynopsis = null;
            } else {
              _tmpLongSynopsis = _cursor.getString(_cursorIndexOfLongSynopsis);
            }
            final Integer _tmpMoralityLevel;
            if (_cursor.isNull(_cursorIndexOfMoralityLevel)) {
              _tmpMoralityLevel = null;
            } else {
              _tmpMoralityLevel = _cursor.getInt(_cursorIndexOfMoralityLevel);
            }
            final Integer _tmpYear;
            if (_cursor.isNull(_cursorIndexOfYear)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getInt(_cursorIndexOfYear);
            }
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpSubCategory;
            if (_cursor.isNull(_cursorIndexOfSubCategory)) {
              _tmpSubCategory = null;
            } else {
              _tmpSubCategory = _cursor.getString(_cursorIndexOfSubCategory);
            }
            final boolean _tmpPlayable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlayable);
            // The stored integer is turned back into a boolean by the converter, the reverse of
            // the writers' `fromBoolean`.
            _tmpPlayable = __intBooleanConverter.toBoolean(_tmp_1);
            final String _tmpOccurrenceId;
            if (_cursor.isNull(_cursorIndexOfOccurrenceId)) {
              _tmpOccurrenceId = null;
            } else {
              _tmpOccurrenceId = _cursor.getString(_cursorIndexOfOccurrenceId);
            }
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpireTimestamp)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpireTimestamp);
            }
            // The constructor arguments follow the same 22-column order as the `INSERT` list.
            // Reordering `RecordEntity`'s constructor means updating this call and the three other
            // mappers.
            _item = new RecordEntity(_tmpRecordingId,_tmpTitle,_tmpSubtitle,_tmpEpgId,_tmpDiffusionId,_tmpPlurimediaId,_tmpRecordStatusCode,_tmpRecordRecurrenceCode,_tmpBeginTimestamp,_tmpEndTimestamp,_tmpBeginMargin,_tmpEndMargin,_tmpImages,_tmpShortSynopsis,_tmpLongSynopsis,_tmpMoralityLevel,_tmpYear,_tmpCategory,_tmpSubCategory,_tmpPlayable,_tmpOccurrenceId,_tmpExpireTimestamp);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Running in `finally` means the cursor is closed whether mapping succeeds or throws.
          _cursor.close();
          // `release` returns the query object to Room's shared pool, so `_statement` must not be
          // touched after this point.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns a `LiveData` holding every row. It re-queries whenever `record_entity` is invalidated
   * while it is observed, so inserts, updates and deletes made through this class refresh its
   * observers.
   */
  @Override
  public LiveData<List<RecordEntity>> observeAllRecords() {
    // The query has no parameters, so the statement is built once here and reused by every re-run
    // of the `Callable` below.
    final String _sql = "SELECT * FROM record_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells the invalidation tracker which table's changes trigger a reload.
    // The `false` flag means each reload is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"record_entity"}, false, new Callable<List<RecordEntity>>() {
      @Override
      public List<RecordEntity> call() throws Exception {
        // This runs again on every refresh, and each run opens a new cursor on the same statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfDiffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
          final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "plurimedia_id");
          final int _cursorIndexOfRecordStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_status_code");
          final int _cursorIndexOfRecordRecurrenceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_recurrence_code");
          final int _cursorIndexOfBeginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_timestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_timestamp");
          final int _cursorIndexOfBeginMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_margin");
          final int _cursorIndexOfEndMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "end_margin");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfShortSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "short_synopsis");
          final int _cursorIndexOfLongSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "long_synopsis");
          final int _cursorIndexOfMoralityLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "morality_level");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_category");
          final int _cursorIndexOfPlayable = CursorUtil.getColumnIndexOrThrow(_cursor, "playable");
          final int _cursorIndexOfOccurrenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "occurrence_id");
          final int _cursorIndexOfExpireTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_timestamp");
          // Uses the same row mapping as `getRecordsByIds`. Any change to one of the four mappers
          // has to be copied to the others.
          final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecordEntity _item;
            final String _tmpRecordingId;
            if (_cursor.isNull(_cursorIndexOfRecordingId)) {
              _tmpRecordingId = null;
            } else {
              _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            final String _tmpDiffusionId;
            if (_cursor.isNull(_cursorIndexOfDiffusionId)) {
              _tmpDiffusionId = null;
            } else {
              _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            }
            final String _tmpPlurimediaId;
            if (_cursor.isNull(_cursorIndexOfPlurimediaId)) {
              _tmpPlurimediaId = null;
            } else {
              _tmpPlurimediaId = _cursor.getString(_cursorIndexOfPlurimediaId);
            }
            final int _tmpRecordStatusCode;
            _tmpRecordStatusCode = _cursor.getInt(_cursorIndexOfRecordStatusCode);
            final Integer _tmpRecordRecurrenceCode;
            if (_cursor.isNull(_cursorIndexOfRecordRecurrenceCode)) {
              _tmpRecordRecurrenceCode = null;
            } else {
              _tmpRecordRecurrenceCode = _cursor.getInt(_cursorIndexOfRecordRecurrenceCode);
            }
            final long _tmpBeginTimestamp;
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final long _tmpBeginMargin;
            _tmpBeginMargin = _cursor.getLong(_cursorIndexOfBeginMargin);
            final long _tmpEndMargin;
            _tmpEndMargin = _cursor.getLong(_cursorIndexOfEndMargin);
            final List<RecordImageEntity> _tmpImages;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImages);
            }
            // The images column is converted as in every other mapper, so observers see the same
            // list form as the suspend queries.
            _tmpImages = __imageListConverter.toImageList(_tmp);
            final String _tmpShortSynopsis;
            if (_cursor.isNull(_cursorIndexOfShortSynopsis)) {
              _tmpShortSynopsis = null;
            } else {
              _tmpShortSynopsis = _cursor.getString(_cursorIndexOfShortSynopsis);
            }
            final String _tmpLongSynopsis;
            if (_cursor.isNull(_cursorIndexOfLongSynopsis)) {
              _tmpLongSynopsis = null;
            } else {
              _tmpLongSynopsis = _cursor.getString(_cursorIndexOfLongSynopsis);
            }
            final Integer _tmpMoralityLevel;
            if (_cursor.isNull(_cursorIndexOfMoralityLevel)) {
              _tmpMoralityLevel = null;
            } else {
              _tmpMoralityLevel = _cursor.getInt(_cursorIndexOfMoralityLevel);
            }
            final Integer _tmpYear;
            if (_cursor.isNull(_cursorIndexOfYear)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getInt(_cursorIndexOfYear);
            }
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpSubCategory;
            if (_cursor.isNull(_cursorIndexOfSubCategory)) {
              _tmpSubCategory = null;
            } else {
              _tmpSubCategory = _cursor.getString(_cursorIndexOfSubCategory);
            }
            final boolean _tmpPlayable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlayable);
            _tmpPlayable = __intBooleanConverter.toBoolean(_tmp_1);
            final String _tmpOccurrenceId;
            if (_cursor.isNull(_cursorIndexOfOccurrenceId)) {
              _tmpOccurrenceId = null;
            } else {
              _tmpOccurrenceId = _cursor.getString(_cursorIndexOfOccurrenceId);
            }
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpireTimestamp)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpireTimestamp);
            }
            _item = new RecordEntity(_tmpRecordingId,_tmpTitle,_tmpSubtitle,_tmpEpgId,_tmpDiffusionId,_tmpPlurimediaId,_tmpRecordStatusCode,_tmpRecordRecurrenceCode,_tmpBeginTimestamp,_tmpEndTimestamp,_tmpBeginMargin,_tmpEndMargin,_tmpImages,_tmpShortSynopsis,_tmpLongSynopsis,_tmpMoralityLevel,_tmpYear,_tmpCategory,_tmpSubCategory,_tmpPlayable,_tmpOccurrenceId,_tmpExpireTimestamp);
            _result.add(_item);
          }
          // A new list is built and returned on every refresh, so observers get a fresh snapshot
          // instead of a list changed in place.
          return _result;
        } finally {
          // Only the cursor is closed per run. The statement stays acquired because later
          // refreshes still need it.
          _cursor.close();
        }
      }

      // The statement is released only when this `Callable` is finalized. Its lifetime is tied to
      // the `LiveData` rather than to any single query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Removes every row inside a write transaction and completes with `Unit`. On an empty table this
   * still completes normally.
   */
  @Override
  public Object deleteAllRecords(Continuation<? super Unit> continuation) {
    // Passing true runs the block as a transaction-capable write. Unlike the reads, no
    // cancellation signal is passed here.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins and released in `finally`, so it
        // is handed back on success and on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecords.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          // This marks the transaction for commit. If `executeUpdateDelete` throws, the mark is
          // skipped and `endTransaction` undoes the deletion.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // The statement is handed back for reuse after the transaction ends, whether or not the
          // delete succeeded.
          __preparedStmtOfDeleteAllRecords.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Fetches a row matching both the diffusion id and the epg id, or null when none matches.
   */
  @Override
  public Object getRecordByDiffusionIdAndEpgId(final String diffusionId, final String epgId,
      Continuation<? super RecordEntity> continuation) {
    // Both conditions use `=`, so a null argument, bound as SQL NULL, never matches. The result is
    // then null even if some rows hold NULL in that column.
    final String _sql = "SELECT * FROM record_entity WHERE diffusion_id = ? AND epg_id = ?";
    // The 2 is the placeholder count in the SQL above. Bind indexes 1 and 2 follow the order of
    // the conditions.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (diffusionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, diffusionId);
    }
    _argIndex = 2;
    if (epgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, epgId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecordEntity>() {
      @Override
      public RecordEntity call() throws Exception {
        // The cursor is used directly and closed in `finally`; the statement is released there as
        // well.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfDiffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
          final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "plurimedia_id");
          final int _cursorIndexOfRecordStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_status_code");
          final int _cursorIndexOfRecordRecurrenceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_recurrence_code");
          final int _cursorIndexOfBeginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_timestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_timestamp");
          final int _cursorIndexOfBeginMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_margin");
          final int _cursorIndexOfEndMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "end_margin");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfShortSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "short_synopsis");
          final int _cursorIndexOfLongSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "long_synopsis");
          final int _cursorIndexOfMoralityLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "morality_level");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_category");
          final int _cursorIndexOfPlayable = CursorUtil.getColumnIndexOrThrow(_cursor, "playable");
          final int _cursorIndexOfOccurrenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "occurrence_id");
          final int _cursorIndexOfExpireTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_timestamp");
          final RecordEntity _result;
          // Only the first row is mapped. With neither `ORDER BY` nor `LIMIT`, which row comes
          // first when several match is left to SQLite.
          if(_cursor.moveToFirst()) {
            final String _tmpRecordingId;
            if (_cursor.isNull(_cursorIndexOfRecordingId)) {
              _tmpRecordingId = null;
            } else {
              _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            final String _tmpDiffusionId;
            if (_cursor.isNull(_cursorIndexOfDiffusionId)) {
              _tmpDiffusionId = null;
            } else {
              _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            }
            final String _tmpPlurimediaId;
            if (_cursor.isNull(_cursorIndexOfPlurimediaId)) {
              _tmpPlurimediaId = null;
            } else {
              _tmpPlurimediaId = _cursor.getString(_cursorIndexOfPlurimediaId);
            }
            final int _tmpRecordStatusCode;
            _tmpRecordStatusCode = _cursor.getInt(_cursorIndexOfRecordStatusCode);
            final Integer _tmpRecordRecurrenceCode;
            if (_cursor.isNull(_cursorIndexOfRecordRecurrenceCode)) {
              _tmpRecordRecurrenceCode = null;
            } else {
              _tmpRecordRecurrenceCode = _cursor.getInt(_cursorIndexOfRecordRecurrenceCode);
            }
            final long _tmpBeginTimestamp;
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final long _tmpBeginMargin;
            _tmpBeginMargin = _cursor.getLong(_cursorIndexOfBeginMargin);
            final long _tmpEndMargin;
            _tmpEndMargin = _cursor.getLong(_cursorIndexOfEndMargin);
            final List<RecordImageEntity> _tmpImages;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImages);
            }
            // Same images conversion as the other mappers, so a single looked-up row holds the
            // same list form as one from `observeAllRecords`.
            _tmpImages = __imageListConverter.toImageList(_tmp);
            final String _tmpShortSynopsis;
            if (_cursor.isNull(_cursorIndexOfShortSynopsis)) {
              _tmpShortSynopsis = null;
            } else {
              _tmpShortSynopsis = _cursor.getString(_cursorIndexOfShortSynopsis);
            }
            final String _tmpLongSynopsis;
            if (_cursor.isNull(_cursorIndexOfLongSynopsis)) {
              _tmpLongSynopsis = null;
            } else {
              _tmpLongSynopsis = _cursor.getString(_cursorIndexOfLongSynopsis);
            }
            final Integer _tmpMoralityLevel;
            if (_cursor.isNull(_cursorIndexOfMoralityLevel)) {
              _tmpMoralityLevel = null;
            } else {
              _tmpMoralityLevel = _cursor.getInt(_cursorIndexOfMoralityLevel);
            }
            final Integer _tmpYear;
            if (_cursor.isNull(_cursorIndexOfYear)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getInt(_cursorIndexOfYear);
            }
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpSubCategory;
            if (_cursor.isNull(_cursorIndexOfSubCategory)) {
              _tmpSubCategory = null;
            } else {
              _tmpSubCategory = _cursor.getString(_cursorIndexOfSubCategory);
            }
            final boolean _tmpPlayable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlayable);
            _tmpPlayable = __intBooleanConverter.toBoolean(_tmp_1);
            final String _tmpOccurrenceId;
            if (_cursor.isNull(_cursorIndexOfOccurrenceId)) {
              _tmpOccurrenceId = null;
            } else {
              _tmpOccurrenceId = _cursor.getString(_cursorIndexOfOccurrenceId);
            }
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpireTimestamp)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpireTimestamp);
            }
            _result = new RecordEntity(_tmpRecordingId,_tmpTitle,_tmpSubtitle,_tmpEpgId,_tmpDiffusionId,_tmpPlurimediaId,_tmpRecordStatusCode,_tmpRecordRecurrenceCode,_tmpBeginTimestamp,_tmpEndTimestamp,_tmpBeginMargin,_tmpEndMargin,_tmpImages,_tmpShortSynopsis,_tmpLongSynopsis,_tmpMoralityLevel,_tmpYear,_tmpCategory,_tmpSubCategory,_tmpPlayable,_tmpOccurrenceId,_tmpExpireTimestamp);
          } else {
            // No matching row yields null rather than an exception, so callers must check the
            // result.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Finds one row for the epg id whose stored span covers the whole requested range, or null if
   * there is none.
   */
  @Override
  public Object getRecordByEpgIdAndTimeRange(final String epgId, final long beginTimestamp,
      final long endTimestamp, Continuation<? super RecordEntity> continuation) {
    // A row matches when it starts at or before `beginTimestamp` and ends at or after
    // `endTimestamp`, with both bounds inclusive. For example, a row from 1000 to 5000 matches a
    // call with 2000 and 3000, and also one with 1000 and 5000. It does not match 500 and 3000,
    // because 1000 <= 500 fails. `LIMIT 1` keeps at most one row, and without `ORDER BY` which one
    // is not fixed.
    final String _sql = "SELECT * FROM record_entity WHERE epg_id = ? AND begin_timestamp <= ? AND end_timestamp >= ? LIMIT 1";
    // There are three placeholders, filled in order with the epg id, `beginTimestamp` and
    // `endTimestamp`.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (epgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, epgId);
    }
    _argIndex = 2;
    // `beginTimestamp` is compared with the row's `begin_timestamp` using `<=`, so a matching row
    // must start no later than this value.
    _statement.bindLong(_argIndex, beginTimestamp);
    _argIndex = 3;
    // `endTimestamp` bounds the row's end from below: a matching row must end no earlier than this
    // value. An end smaller than the begin is not rejected; the query simply runs with those
    // bounds.
    _statement.bindLong(_argIndex, endTimestamp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RecordEntity>() {
      @Override
      public RecordEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
          final int _cursorIndexOfDiffusionId = CursorUtil.getColumnIndexOrThrow(_cursor, "diffusion_id");
          final int _cursorIndexOfPlurimediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "plurimedia_id");
          final int _cursorIndexOfRecordStatusCode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_status_code");
          final int _cursorIndexOfRecordRecurrenceCode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_recurrence_code");
          final int _cursorIndexOfBeginTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_timestamp");
          final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "end_timestamp");
          final int _cursorIndexOfBeginMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin_margin");
          final int _cursorIndexOfEndMargin = CursorUtil.getColumnIndexOrThrow(_cursor, "end_margin");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfShortSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "short_synopsis");
          final int _cursorIndexOfLongSynopsis = CursorUtil.getColumnIndexOrThrow(_cursor, "long_synopsis");
          final int _cursorIndexOfMoralityLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "morality_level");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfSubCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_category");
          final int _cursorIndexOfPlayable = CursorUtil.getColumnIndexOrThrow(_cursor, "playable");
          final int _cursorIndexOfOccurrenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "occurrence_id");
          final int _cursorIndexOfExpireTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_timestamp");
          final RecordEntity _result;
          // Because of `LIMIT 1`, the cursor has at most one row. `moveToFirst` either maps it or
          // leaves the result null.
          if(_cursor.moveToFirst()) {
            final String _tmpRecordingId;
            if (_cursor.isNull(_cursorIndexOfRecordingId)) {
              _tmpRecordingId = null;
            } else {
              _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubtitle;
            if (_cursor.isNull(_cursorIndexOfSubtitle)) {
              _tmpSubtitle = null;
            } else {
              _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            }
            final String _tmpEpgId;
            if (_cursor.isNull(_cursorIndexOfEpgId)) {
              _tmpEpgId = null;
            } else {
              _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
            }
            final String _tmpDiffusionId;
            if (_cursor.isNull(_cursorIndexOfDiffusionId)) {
              _tmpDiffusionId = null;
            } else {
              _tmpDiffusionId = _cursor.getString(_cursorIndexOfDiffusionId);
            }
            final String _tmpPlurimediaId;
            if (_cursor.isNull(_cursorIndexOfPlurimediaId)) {
              _tmpPlurimediaId = null;
            } else {
              _tmpPlurimediaId = _cursor.getString(_cursorIndexOfPlurimediaId);
            }
            final int _tmpRecordStatusCode;
            _tmpRecordStatusCode = _cursor.getInt(_cursorIndexOfRecordStatusCode);
            final Integer _tmpRecordRecurrenceCode;
            if (_cursor.isNull(_cursorIndexOfRecordRecurrenceCode)) {
              _tmpRecordRecurrenceCode = null;
            } else {
              _tmpRecordRecurrenceCode = _cursor.getInt(_cursorIndexOfRecordRecurrenceCode);
            }
            final long _tmpBeginTimestamp;
            _tmpBeginTimestamp = _cursor.getLong(_cursorIndexOfBeginTimestamp);
            final long _tmpEndTimestamp;
            _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
            final long _tmpBeginMargin;
            _tmpBeginMargin = _cursor.getLong(_cursorIndexOfBeginMargin);
            final long _tmpEndMargin;
            _tmpEndMargin = _cursor.getLong(_cursorIndexOfEndMargin);
            final List<RecordImageEntity> _tmpImages;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImages)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImages);
            }
            _tmpImages = __imageListConverter.toImageList(_tmp);
            final String _tmpShortSynopsis;
            if (_cursor.isNull(_cursorIndexOfShortSynopsis)) {
              _tmpShortSynopsis = null;
            } else {
              _tmpShortSynopsis = _cursor.getString(_cursorIndexOfShortSynopsis);
            }
            final String _tmpLongSynopsis;
            if (_cursor.isNull(_cursorIndexOfLongSynopsis)) {
              _tmpLongSynopsis = null;
            } else {
              _tmpLongSynopsis = _cursor.getString(_cursorIndexOfLongSynopsis);
            }
            final Integer _tmpMoralityLevel;
            if (_cursor.isNull(_cursorIndexOfMoralityLevel)) {
              _tmpMoralityLevel = null;
            } else {
              _tmpMoralityLevel = _cursor.getInt(_cursorIndexOfMoralityLevel);
            }
            final Integer _tmpYear;
            if (_cursor.isNull(_cursorIndexOfYear)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getInt(_cursorIndexOfYear);
            }
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpSubCategory;
            if (_cursor.isNull(_cursorIndexOfSubCategory)) {
              _tmpSubCategory = null;
            } else {
              _tmpSubCategory = _cursor.getString(_cursorIndexOfSubCategory);
            }
            final boolean _tmpPlayable;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfPlayable);
            // `playable` is decoded by the shared converter, exactly as in the list queries.
            _tmpPlayable = __intBooleanConverter.toBoolean(_tmp_1);
            final String _tmpOccurrenceId;
            if (_cursor.isNull(_cursorIndexOfOccurrenceId)) {
              _tmpOccurrenceId = null;
            } else {
              _tmpOccurrenceId = _cursor.getString(_cursorIndexOfOccurrenceId);
            }
            final Long _tmpExpireTimestamp;
            if (_cursor.isNull(_cursorIndexOfExpireTimestamp)) {
              _tmpExpireTimestamp = null;
            } else {
              _tmpExpireTimestamp = _cursor.getLong(_cursorIndexOfExpireTimestamp);
            }
            _result = new RecordEntity(_tmpRecordingId,_tmpTitle,_tmpSubtitle,_tmpEpgId,_tmpDiffusionId,_tmpPlurimediaId,_tmpRecordStatusCode,_tmpRecordRecurrenceCode,_tmpBeginTimestamp,_tmpEndTimestamp,_tmpBeginMargin,_tmpEndMargin,_tmpImages,_tmpShortSynopsis,_tmpLongSynopsis,_tmpMoralityLevel,_tmpYear,_tmpCategory,_tmpSubCategory,_tmpPlayable,_tmpOccurrenceId,_tmpExpireTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released only after the cursor is closed, on every path out of the
          // `try`.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Writes all entities in one transaction with `INSERT OR REPLACE`. An entity that clashes with
   * an existing key replaces that row.
   */
  @Override
  public Object insert(final RecordEntity[] entities, Continuation<? super Unit> continuation) {
    // Passing true routes this write through Room's transaction handling; no cancellation signal
    // is passed.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction covers the whole array, so the batch is all-or-nothing. If any insert
        // throws, `setTransactionSuccessful` is skipped and `endTransaction` undoes the rows
        // already written.
        __db.beginTransaction();
        try {
          // Entities are written in array order. If two entries clash on a key, the later one
          // replaces the earlier: entries E1 then E2 with the same key leave only E2's values. An
          // empty array writes nothing and the transaction commits with no change.
          __insertReplaceAdapterOfRecordEntity.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Always ends the transaction, which commits only if it was marked successful above.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Overwrites existing rows, found by each entity's recording id and begin timestamp, in one
   * transaction. An entity with no matching row changes nothing and raises no error.
   */
  @Override
  public Object update(final RecordEntity[] entities, Continuation<? super Unit> continuation) {
    // Runs as a write through the same transaction handling as `insert` and `deleteAllRecords`.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // `handleMultiple` binds and runs the update once per entity, in array order. The row
          // count it reports is not returned to the caller.
          __updateAdapterOfRecordEntity.handleMultiple(entities);
          // This is reached only if every update succeeded. An `ABORT` conflict throws before it,
          // and the whole batch is undone.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Ends the transaction on success and on failure alike; without the success mark, every
          // update in this batch is undone.
          __db.endTransaction();
        }
      }
    }, continuation);
  }
  /**
   * Inserts the rows whose key is not taken yet; the row id of a skipped one is -1.
   */
  @Override
  public Object insertIgnore(final RecordEntity[] entities,
      Continuation<? super List<Long>> continuation) {
    // Runs in one write transaction, like `insert`. The returned ids describe what was committed
    // only when the call completes without error; if an exception escapes, nothing from the batch
    // stays written.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The whole batch shares one transaction, so skipped rows and inserted rows are decided
        // against the same table state as the batch proceeds.
        __db.beginTransaction();
        try {
          // The list holds one id per entity, in array order, so position i reports on
          // `entities[i]`. For example, three entities where the second clashes give a new id,
          // then -1, then a new id. Within one batch, a later entity that clashes with an earlier
          // one from the same array is also skipped.
          final List<Long> _result = __insertIgnoreAdapterOfRecordEntity.insertAndReturnIdsList(entities);
          // This is reached only if no insert threw. Ignored clashes do not throw, so a batch of
          // all duplicates still commits and returns a list of -1 values.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Ends the transaction on every path. If `setTransactionSuccessful` did not run, the
          // inserted rows are discarded.
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
