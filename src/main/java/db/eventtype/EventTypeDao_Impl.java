/*
 * Stores and reads event-type rows in the event_types table through Room. An insertion adapter
 * binds five entity fields into an INSERT OR IGNORE, and a shared DELETE statement clears the
 * table. getEventTypesByLanguage returns a Flow that reruns its query whenever the table is
 * invalidated, mapping each row to an EventType. insertAll and deleteAll each run one explicit
 * transaction through CoroutinesRoom.execute. saveAll runs the interface's default saveAll inside
 * withTransaction, so everything that body does commits or rolls back together. The static
 * accessors are how the anonymous inner classes reach this instance's database and statements.
 */
package db.eventtype;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EventTypeDao_Impl implements EventTypeDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<EventTypeEntity> insertionAdapter;

  /**
   * One compiled statement reused across calls: each use must acquire it and release it
   * afterwards.
   */
  private final SharedSQLiteStatement deleteAdapter;

  public EventTypeDao_Impl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<EventTypeEntity>(__db) {
      @Override
      public String createQuery() {
        // A row that breaks a uniqueness constraint is silently skipped and the existing row is
        // kept, so re-inserting the same data is not an error.
        return "INSERT OR IGNORE INTO `event_types` (`type`,`language`,`name`,`template`,`color`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final EventTypeEntity entity) {
        // Indices 1 to 5 follow the column order in the INSERT, and null fields must go through
        // bindNull instead of bindString.
        if (entity.getType() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getType());
        }
        if (entity.getLanguage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLanguage());
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        if (entity.getTemplate() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getTemplate());
        }
        if (entity.getColor() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getColor());
        }
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every language's rows are removed.
        final String _query = "DELETE FROM event_types";
        return _query;
      }
    };
  }

  @Override
  public Flow<List<EventType>> getEventTypesByLanguage(final String language) {
    // The language column is only filtered on, not selected, so the cursor has four columns read
    // by index 0 to 3 in exactly this order.
    final String _sql = "SELECT type, color, name, template FROM event_types WHERE language = ?";
    // The query is acquired once per call and reused by every Flow emission, so it is released
    // only in the callable's finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null language binds SQL NULL, and `language = NULL` is never true in SQL, so the flow then
    // emits empty lists.
    if (language == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, language);
    }
    // false means the query is not wrapped in a transaction, and listing event_types makes any
    // write to that table re-emit a fresh list.
    return CoroutinesRoom.createFlow(database, false, new String[] {"event_types"},
        new Callable<List<EventType>>() {
          @Override
          public List<EventType> call() throws Exception {
            final Cursor _cursor = DBUtil.query(EventTypeDao_Impl.getDatabase(EventTypeDao_Impl.this), _statement, false, null);
            try {
              // The row count only presizes the list, and an empty cursor yields an empty list
              // rather than null.
              final List<EventType> _result = new ArrayList<EventType>(_cursor.getCount());
              while(_cursor.moveToNext()) {
                final EventType _item;
                final String _tmpType;
                if (_cursor.isNull(0)) {
                  _tmpType = null;
                } else {
                  _tmpType = _cursor.getString(0);
                }
                final String _tmpColor;
                if (_cursor.isNull(1)) {
                  _tmpColor = null;
                } else {
                  _tmpColor = _cursor.getString(1);
                }
                final String _tmpName;
                if (_cursor.isNull(2)) {
                  _tmpName = null;
                } else {
                  _tmpName = _cursor.getString(2);
                }
                final String _tmpTemplate;
                if (_cursor.isNull(3)) {
                  _tmpTemplate = null;
                } else {
                  _tmpTemplate = _cursor.getString(3);
                }
                _item = new EventType(_tmpType,_tmpColor,_tmpName,_tmpTemplate);
                _result.add(_item);
              }
              return _result;
            } finally {
              // Closed even when mapping a row throws, so the cursor never outlives one emission.
              _cursor.close();
            }
          }

          @Override
          protected void finalize() {
            // Release is tied to garbage collection of the callable because the Flow may rerun the
            // same statement many times.
            _statement.release();
          }
        });
  }

  /**
   * Package-level static accessors through which the anonymous inner classes reach the private
   * fields.
   */
  static RoomDatabase getDatabase(EventTypeDao_Impl instance) {
    return instance.database;
  }

  static EntityInsertionAdapter getInsertionAdapter(EventTypeDao_Impl instance) {
    return instance.insertionAdapter;
  }

  static SharedSQLiteStatement getDeleteAdapter(EventTypeDao_Impl instance) {
    return instance.deleteAdapter;
  }

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }

  // Delegates to the interface's default implementation
  private Object saveAllDefault(List list, Continuation continuation) {
    // This DAO is passed as the receiver, so any DAO calls the default body makes run against this
    // instance.
    return EventTypeDao.DefaultImpls.saveAll(this, list, continuation);
  }

  @Override
  public Object saveAll(final List<EventTypeEntity> data, final Continuation<? super Unit> continuation) {
    EventTypeDao_Impl dao = this;
    // The default body runs as the transaction block, so a failure anywhere in it rolls back all
    // of its writes.
    return RoomDatabaseKt.withTransaction(database, cont -> dao.saveAllDefault(data, cont), continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    // true marks the work as transactional, and the explicit begin/end below bracket the single
    // DELETE.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction and released only after
        // endTransaction, in the finally block.
        final SupportSQLiteStatement _stmt = EventTypeDao_Impl.getDeleteAdapter(EventTypeDao_Impl.this).acquire();
        EventTypeDao_Impl.getDatabase(EventTypeDao_Impl.this).beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          // Skipping this on an exception makes endTransaction roll the delete back.
          EventTypeDao_Impl.getDatabase(EventTypeDao_Impl.this).setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          EventTypeDao_Impl.getDatabase(EventTypeDao_Impl.this).endTransaction();
          EventTypeDao_Impl.getDeleteAdapter(EventTypeDao_Impl.this).release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<EventTypeEntity> data, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        EventTypeDao_Impl.getDatabase(EventTypeDao_Impl.this).beginTransaction();
        try {
          // Every entity in the list is bound and inserted in the same transaction, so one failing
          // insert rolls back the whole batch.
          EventTypeDao_Impl.getInsertionAdapter(EventTypeDao_Impl.this).insert(data);
          EventTypeDao_Impl.getDatabase(EventTypeDao_Impl.this).setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          EventTypeDao_Impl.getDatabase(EventTypeDao_Impl.this).endTransaction();
        }
      }
    }, continuation);
  }
}
