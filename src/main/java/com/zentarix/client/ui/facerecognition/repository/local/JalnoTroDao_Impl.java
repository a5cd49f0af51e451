/*
 * Stores and reads face notification rows in the face_notification table through Room. The writes
 * (insert, deleteOlderThan, deleteAll) and the one-shot reads (findById, count) each hand a
 * Callable to CoroutinesRoom.execute and complete through the continuation. observeSince returns a
 * Flow that re-runs its query whenever the table changes. The constructor builds one insertion
 * adapter and two shared delete statements, which every call reuses by acquiring and releasing
 * them around each use. Date values pass through a single DateConverters instance in both
 * directions: when binding parameters and when reading the time column back.
 */
package com.zentarix.client.ui.facerecognition.repository.local;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements JalnoTroDao against the RoomDatabase given to the constructor, and binds null Java
 * strings and converted dates as SQL NULL rather than skipping them.
 */
public final class JalnoTroDao_Impl implements JalnoTroDao {
  private final RoomDatabase database;
  /**
   * Reused across calls: every acquire is paired with a release in a finally block, so the
   * statement can be handed out again to the next call.
   */
  private final SharedSQLiteStatement deleteAllAdapter;
  private final SharedSQLiteStatement deleteOlderThanAdapter;
  /**
   * Runs INSERT OR REPLACE, so inserting an entity whose id already exists overwrites the stored
   * row instead of failing.
   */
  private final EntityInsertionAdapter<JalnoTro> insertionAdapter;
  /**
   * The single converter instance used for binding and reading time; when it yields null, the
   * value is bound as SQL NULL, and a NULL cell is passed to it as null.
   */
  private final DateConverters converters = new DateConverters();

  @Override
  public Object insert(final JalnoTro notification, Continuation<? super Unit> continuation) {
    // Passing true marks this as work done inside a transaction, so Room runs the callable on its
    // transaction executor; the Unit result is delivered through the continuation.
    return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // endTransaction sits in finally, so an exception from bind or insert ends the transaction
        // without setTransactionSuccessful and the write is rolled back.
        JalnoTroDao_Impl.this.database.beginTransaction();
        try {
          // The table declares id, time, camera_id, camera_name, person_name, gallery_name and
          // gallery_color NOT NULL, so a null in any of the first six string or date fields makes
          // this insert throw and roll back.
          JalnoTroDao_Impl.this.insertionAdapter.insert(notification);
          JalnoTroDao_Impl.this.database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          JalnoTroDao_Impl.this.database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteOlderThan(final Date timestamp, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins and released after it ends,
        // inside finally, so it is returned even when the delete throws.
        SupportSQLiteStatement _stmt = JalnoTroDao_Impl.this.deleteOlderThanAdapter.acquire();
        // If the converter yields null, the parameter is NULL, and time < NULL matches no row, so
        // nothing is deleted.
        Long _tmp = JalnoTroDao_Impl.this.converters.toTimestamp(timestamp);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindLong(1, _tmp.longValue());
        }
        JalnoTroDao_Impl.this.database.beginTransaction();
        try {
          // Deletes only rows strictly older than the cutoff: if the cutoff converts to 1000, a
          // row with time 999 goes and a row with time 1000 stays, and observeSince with the same
          // date would not return that remaining row either.
          _stmt.executeUpdateDelete();
          JalnoTroDao_Impl.this.database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          JalnoTroDao_Impl.this.database.endTransaction();
          JalnoTroDao_Impl.this.deleteOlderThanAdapter.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // There is nothing to bind, so the statement goes straight into the transaction; on an
        // empty table it simply deletes zero rows.
        SupportSQLiteStatement _stmt = JalnoTroDao_Impl.this.deleteAllAdapter.acquire();
        JalnoTroDao_Impl.this.database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          JalnoTroDao_Impl.this.database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          JalnoTroDao_Impl.this.database.endTransaction();
          JalnoTroDao_Impl.this.deleteAllAdapter.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object findById(final String notificationId, Continuation<? super JalnoTro> continuation) {
    // The query is acquired and bound once, outside the callable; because id is the primary key,
    // at most one row can match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM face_notification WHERE id = ?", 1);
    // A null id binds NULL, and id = NULL matches nothing, so the call completes with null.
    if (notificationId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, notificationId);
    }
    // false means a plain read with no transaction; the cancellation signal lets the query be
    // aborted if the calling coroutine is cancelled.
    return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<JalnoTro>() {
      @Override
      public JalnoTro call() throws Exception {
        JalnoTro jalnoTro = null;
        Cursor _cursor = DBUtil.query(JalnoTroDao_Impl.this.database, _statement, false, null);
        try {
          // Each index is looked up by name once per run, and getColumnIndexOrThrow throws
          // IllegalArgumentException if the result lacks that column.
          int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_id");
          int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          int _cursorIndexOfEventImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "event_image_url");
          int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
          int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "person_name");
          int _cursorIndexOfPersonImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "person_image_url");
          int _cursorIndexOfPersonUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "person_url");
          int _cursorIndexOfPersonDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "person_description");
          int _cursorIndexOfGalleryId = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_id");
          int _cursorIndexOfGalleryName = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_name");
          int _cursorIndexOfGalleryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_color");
          // Only the first row is read; with no matching row, jalnoTro stays null and that null
          // becomes the result.
          if (_cursor.moveToFirst()) {
            String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
            Long _tmp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTimestamp));
            Date _tmpTimestamp = JalnoTroDao_Impl.this.converters.toDate(_tmp);
            String _tmpCameraId = _cursor.isNull(_cursorIndexOfCameraId) ? null : _cursor.getString(_cursorIndexOfCameraId);
            String _tmpCameraName = _cursor.isNull(_cursorIndexOfCameraName) ? null : _cursor.getString(_cursorIndexOfCameraName);
            String _tmpEventImageUrl = _cursor.isNull(_cursorIndexOfEventImageUrl) ? null : _cursor.getString(_cursorIndexOfEventImageUrl);
            String _tmpPersonId = _cursor.isNull(_cursorIndexOfPersonId) ? null : _cursor.getString(_cursorIndexOfPersonId);
            String _tmpPersonName = _cursor.isNull(_cursorIndexOfPersonName) ? null : _cursor.getString(_cursorIndexOfPersonName);
            String _tmpPersonImageUrl = _cursor.isNull(_cursorIndexOfPersonImageUrl) ? null : _cursor.getString(_cursorIndexOfPersonImageUrl);
            String _tmpPersonUrl = _cursor.isNull(_cursorIndexOfPersonUrl) ? null : _cursor.getString(_cursorIndexOfPersonUrl);
            String _tmpPersonDescription = _cursor.isNull(_cursorIndexOfPersonDescription) ? null : _cursor.getString(_cursorIndexOfPersonDescription);
            String _tmpGalleryId = _cursor.isNull(_cursorIndexOfGalleryId) ? null : _cursor.getString(_cursorIndexOfGalleryId);
            String _tmpGalleryName = _cursor.isNull(_cursorIndexOfGalleryName) ? null : _cursor.getString(_cursorIndexOfGalleryName);
            // gallery_color is read with no null check, in line with its NOT NULL declaration, and
            // becomes the last constructor argument.
            int _tmpGalleryColor = _cursor.getInt(_cursorIndexOfGalleryColor);
            jalnoTro = new JalnoTro(_tmpId, _tmpTimestamp, _tmpCameraId, _tmpCameraName, _tmpEventImageUrl, _tmpPersonId, _tmpPersonName, _tmpPersonImageUrl, _tmpPersonUrl, _tmpPersonDescription, _tmpGalleryId, _tmpGalleryName, _tmpGalleryColor);
          }
          return jalnoTro;
        } finally {
          // The query is released after this single run, which is why findById acquires a fresh
          // one on every call.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<JalnoTro>> observeSince(Date fromTime) {
    // Returns rows strictly after fromTime, newest first, capped at 2048: with 3000 matching rows
    // only the 2048 latest are emitted, and older rows fall off the list as newer ones arrive.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM face_notification WHERE time > ? ORDER BY time DESC LIMIT 2048", 1);
    // Binding happens once, when the flow is created, so every re-run of the query compares
    // against the same fromTime.
    Long _tmp = this.converters.toTimestamp(fromTime);
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp.longValue());
    }
    // Room re-runs call() each time its invalidation tracker reports a change to face_notification
    // and emits a fresh list; false means the read runs without a transaction.
    return CoroutinesRoom.createFlow(this.database, false, new String[]{"face_notification"}, new Callable<List<JalnoTro>>() {
      // The query is reused by every emission of the flow, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<JalnoTro> call() throws Exception {
        // Only the cursor is closed after each run; _statement stays bound for the next emission.
        Cursor _cursor = DBUtil.query(JalnoTroDao_Impl.this.database, _statement, false, null);
        try {
          int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_id");
          int _cursorIndexOfCameraName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_name");
          int _cursorIndexOfEventImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "event_image_url");
          int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "person_id");
          int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "person_name");
          int _cursorIndexOfPersonImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "person_image_url");
          int _cursorIndexOfPersonUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "person_url");
          int _cursorIndexOfPersonDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "person_description");
          int _cursorIndexOfGalleryId = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_id");
          int _cursorIndexOfGalleryName = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_name");
          int _cursorIndexOfGalleryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "gallery_color");
          // The list is presized to the row count, which LIMIT keeps at 2048 or below; an empty
          // result emits an empty list, not null.
          List<JalnoTro> _result = new ArrayList<>(_cursor.getCount());
          // Walking forward from before the first row keeps the query order, so the list runs from
          // the newest time to the oldest.
          while (_cursor.moveToNext()) {
            String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
            Long _tmp = _cursor.isNull(_cursorIndexOfTimestamp) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfTimestamp));
            Date _tmpTimestamp = JalnoTroDao_Impl.this.converters.toDate(_tmp);
            String _tmpCameraId = _cursor.isNull(_cursorIndexOfCameraId) ? null : _cursor.getString(_cursorIndexOfCameraId);
            String _tmpCameraName = _cursor.isNull(_cursorIndexOfCameraName) ? null : _cursor.getString(_cursorIndexOfCameraName);
            String _tmpEventImageUrl = _cursor.isNull(_cursorIndexOfEventImageUrl) ? null : _cursor.getString(_cursorIndexOfEventImageUrl);
            String _tmpPersonId = _cursor.isNull(_cursorIndexOfPersonId) ? null : _cursor.getString(_cursorIndexOfPersonId);
            String _tmpPersonName = _cursor.isNull(_cursorIndexOfPersonName) ? null : _cursor.getString(_cursorIndexOfPersonName);
            String _tmpPersonImageUrl = _cursor.isNull(_cursorIndexOfPersonImageUrl) ? null : _cursor.getString(_cursorIndexOfPersonImageUrl);
            String _tmpPersonUrl = _cursor.isNull(_cursorIndexOfPersonUrl) ? null : _cursor.getString(_cursorIndexOfPersonUrl);
            String _tmpPersonDescription = _cursor.isNull(_cursorIndexOfPersonDescription) ? null : _cursor.getString(_cursorIndexOfPersonDescription);
            String _tmpGalleryId = _cursor.isNull(_cursorIndexOfGalleryId) ? null : _cursor.getString(_cursorIndexOfGalleryId);
            String _tmpGalleryName = _cursor.isNull(_cursorIndexOfGalleryName) ? null : _cursor.getString(_cursorIndexOfGalleryName);
            int _tmpGalleryColor = _cursor.getInt(_cursorIndexOfGalleryColor);
            JalnoTro _item = new JalnoTro(_tmpId, _tmpTimestamp, _tmpCameraId, _tmpCameraName, _tmpEventImageUrl, _tmpPersonId, _tmpPersonName, _tmpPersonImageUrl, _tmpPersonUrl, _tmpPersonDescription, _tmpGalleryId, _tmpGalleryName, _tmpGalleryColor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Object count(Continuation<? super Integer> continuation) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM face_notification", 0);
    return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        Integer _result = null;
        Cursor _cursor = DBUtil.query(JalnoTroDao_Impl.this.database, _statement, false, null);
        try {
          // COUNT(*) returns one row even for an empty table, so an empty table completes with 0
          // rather than null.
          if (_cursor.moveToFirst()) {
            if (!_cursor.isNull(0)) {
              _result = Integer.valueOf(_cursor.getInt(0));
            }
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
   * Creates the insertion adapter and the two shared delete statements on __db; each one supplies
   * its SQL through createQuery.
   */
  public JalnoTroDao_Impl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<JalnoTro>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `face_notification` (`id`,`time`,`camera_id`,`camera_name`,`event_image_url`,`person_id`,`person_name`,`person_image_url`,`person_url`,`person_description`,`gallery_id`,`gallery_name`,`gallery_color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, JalnoTro value) {
        // Parameters 1 to 13 follow the column order in createQuery; changing the order on one
        // side without the other writes values into the wrong columns.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        // time is bound as the converter's long, or as NULL when the converter returns null.
        Long _tmp = JalnoTroDao_Impl.this.converters.toTimestamp(value.getTimestamp());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp.longValue());
        }
        if (value.getCameraId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getCameraId());
        }
        if (value.getCameraName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getCameraName());
        }
        if (value.getEventImageUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getEventImageUrl());
        }
        if (value.getPersonId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getPersonId());
        }
        if (value.getPersonName() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getPersonName());
        }
        if (value.getPersonImageUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getPersonImageUrl());
        }
        if (value.getPersonUrl() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getPersonUrl());
        }
        if (value.getPersonDescription() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getPersonDescription());
        }
        if (value.getGalleryId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getGalleryId());
        }
        if (value.getGalleryName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getGalleryName());
        }
        // gallery_color is a primitive int, so it is always bound, as a long, with no null branch.
        statement.bindLong(13, value.getGalleryColor());
      }
    };
    this.deleteOlderThanAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM face_notification WHERE time < ?";
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM face_notification";
      }
    };
  }

  /**
   * DateConverters is instantiated directly in this class, so no converter has to be supplied from
   * outside and the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
