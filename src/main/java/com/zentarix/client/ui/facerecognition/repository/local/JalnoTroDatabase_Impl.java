/*
 * Defines the Room database that holds the face_notification table. createOpenHelper wires a
 * delegate that creates, drops, validates and opens the schema at version 3. The other overrides
 * register the table with the invalidation tracker, declare no auto-migrations or external
 * converters, and clear the table on demand. jalnoTroDao lazily builds one JalnoTroDao_Impl on
 * this database and returns that same instance afterwards.
 */
package com.zentarix.client.ui.facerecognition.repository.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JalnoTroDatabase_Impl extends JalnoTroDatabase {
  /**
   * volatile, so the unlocked first check in jalnoTroDao sees a fully built DAO that another
   * thread published.
   */
  private volatile JalnoTroDao _jalnoTroDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(3) declares schema version 3; the first string passed after the delegate is the
    // same value that createAllTables writes into room_master_table.
    RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase must be set before the invalidation tracker is initialised on it and before
        // user callbacks run, so all of them see the opened database.
        JalnoTroDatabase_Impl.this.mDatabase = db;
        JalnoTroDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (JalnoTroDatabase_Impl.this.mCallbacks != null) {
          int _size = JalnoTroDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) JalnoTroDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Nullability here must match onValidateSchema: event_image_url, person_id,
        // person_image_url, person_url, person_description and gallery_id may be NULL, and every
        // other column is NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `face_notification` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `camera_id` TEXT NOT NULL, `camera_name` TEXT NOT NULL, `event_image_url` TEXT, `person_id` TEXT, `person_name` TEXT NOT NULL, `person_image_url` TEXT, `person_url` TEXT, `person_description` TEXT, `gallery_id` TEXT, `gallery_name` TEXT NOT NULL, `gallery_color` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_face_notification_time` ON `face_notification` (`time`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9a32a68cd57940546f8e751341530ad7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only face_notification is dropped; registered callbacks are then told through
        // onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `face_notification`");
        if (JalnoTroDatabase_Impl.this.mCallbacks != null) {
          int _size = JalnoTroDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) JalnoTroDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (JalnoTroDatabase_Impl.this.mCallbacks != null) {
          int _size = JalnoTroDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) JalnoTroDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // The boolean is the NOT NULL flag, and only id has primary-key position 1, mirroring the
        // CREATE TABLE statement.
        HashMap<String, TableInfo.Column> _columnsJalnoTro = new HashMap<>(13);
        _columnsJalnoTro.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsJalnoTro.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsJalnoTro.put("camera_id", new TableInfo.Column("camera_id", "TEXT", true, 0, null, 1));
        _columnsJalnoTro.put("camera_name", new TableInfo.Column("camera_name", "TEXT", true, 0, null, 1));
        _columnsJalnoTro.put("event_image_url", new TableInfo.Column("event_image_url", "TEXT", false, 0, null, 1));
        _columnsJalnoTro.put("person_id", new TableInfo.Column("person_id", "TEXT", false, 0, null, 1));
        _columnsJalnoTro.put("person_name", new TableInfo.Column("person_name", "TEXT", true, 0, null, 1));
        _columnsJalnoTro.put("person_image_url", new TableInfo.Column("person_image_url", "TEXT", false, 0, null, 1));
        _columnsJalnoTro.put("person_url", new TableInfo.Column("person_url", "TEXT", false, 0, null, 1));
        _columnsJalnoTro.put("person_description", new TableInfo.Column("person_description", "TEXT", false, 0, null, 1));
        _columnsJalnoTro.put("gallery_id", new TableInfo.Column("gallery_id", "TEXT", false, 0, null, 1));
        _columnsJalnoTro.put("gallery_name", new TableInfo.Column("gallery_name", "TEXT", true, 0, null, 1));
        _columnsJalnoTro.put("gallery_color", new TableInfo.Column("gallery_color", "INTEGER", true, 0, null, 1));
        HashSet<TableInfo.ForeignKey> _foreignKeysJalnoTro = new HashSet<>(0);
        HashSet<TableInfo.Index> _indicesJalnoTro = new HashSet<>(1);
        _indicesJalnoTro.add(new TableInfo.Index("index_face_notification_time", false, Arrays.asList("time"), Arrays.asList("ASC")));
        TableInfo _infoJalnoTro = new TableInfo("face_notification", _columnsJalnoTro, _foreignKeysJalnoTro, _indicesJalnoTro);
        // Compares the live schema with the expected TableInfo; any difference in columns, foreign
        // keys or indices gives a failed result whose message lists both.
        TableInfo _existingJalnoTro = TableInfo.read(db, "face_notification");
        if (!_infoJalnoTro.equals(_existingJalnoTro)) {
          return new RoomOpenHelper.ValidationResult(false, "face_notification(com.zentarix.client.ui.facerecognition.repository.local.JalnoTro).\n Expected:\n" + _infoJalnoTro + "\n Found:\n" + _existingJalnoTro);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9a32a68cd57940546f8e751341530ad7", "f378697d57879b038e877bd6547cc871");
    // Name and SQLite factory come from the configuration passed in, so they follow however this
    // database was built.
    SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rejects the main thread, because the delete, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `face_notification`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs and its cursor is closed at once;
      // VACUUM runs only when no outer transaction is still open, since SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // Tracks only face_notification, with no shadow tables or views; this tracking is what makes
    // observeSince's flow re-run after writes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "face_notification");
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, and getRequiredAutoMigrationSpecs below returns an empty
    // set to match.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(JalnoTroDao.class, JalnoTroDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public JalnoTroDao jalnoTroDao() {
    JalnoTroDao _jalnoTroDao2;
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside synchronized stops two racing threads from each building one.
    if (this._jalnoTroDao != null) {
      return this._jalnoTroDao;
    }
    synchronized (this) {
      if (this._jalnoTroDao == null) {
        this._jalnoTroDao = new JalnoTroDao_Impl(this);
      }
      _jalnoTroDao2 = this._jalnoTroDao;
    }
    return _jalnoTroDao2;
  }
}
