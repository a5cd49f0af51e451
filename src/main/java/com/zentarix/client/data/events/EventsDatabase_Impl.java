/*
 * Implements a Room database whose only table is event_types, keyed by the pair of type and
 * language. createOpenHelper wraps a delegate in a RoomOpenHelper and hands it to the
 * configuration's SQLite helper factory. That helper later drives the delegate's hooks, which
 * create, drop and validate the table and forward create, open and destructive-migration events to
 * every registered callback in list order. onOpen stores the open database and starts the
 * invalidation tracker, which watches only event_types. getEventDao lazily builds one DAO per
 * database instance, and clearAllTables empties the table away from the main thread.
 */
package com.zentarix.client.data.events;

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

import db.eventtype.EventTypeDao;
import db.eventtype.EventTypeDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventsDatabase_Impl extends EventsDatabase {
    /**
     * volatile lets the unlocked first check in getEventDao see a DAO that another thread
     * published under the lock.
     */
    private volatile EventTypeDao _eventTypeDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash string passed here is the same value createAllTables writes into room_master_table;
        // the two copies are kept identical.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // All five columns are NOT NULL. The composite key rejects a second row with the
                // same type and language, but allows the same type in two languages.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `event_types` (`type` TEXT NOT NULL, `language` TEXT NOT NULL, `name` TEXT NOT NULL, `template` TEXT NOT NULL, `color` TEXT NOT NULL, PRIMARY KEY(`type`, `language`))");
                // room_master_table stores the identity hash in a single row under a fixed id, so
                // INSERT OR REPLACE overwrites that row instead of adding one on every run.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c52b2ac254dbf6c038478d3f12b03f36')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops event_types with all its rows before the callbacks are notified.
                _db.execSQL("DROP TABLE IF EXISTS `event_types`");
                // mCallbacks may be null. Its size is read once before the loop.
                if ((EventsDatabase_Impl.this.mCallbacks != null)) {
                    int _size = EventsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; (_i < _size); _i++) {
                        ((RoomDatabase.Callback)EventsDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Callbacks run after createAllTables has built the schema, so each one sees an
                // empty event_types table.
                if ((EventsDatabase_Impl.this.mCallbacks != null)) {
                    int _size = EventsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; (_i < _size); _i++) {
                        ((RoomDatabase.Callback)EventsDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the invalidation tracker is set up and before any callback is called.
                EventsDatabase_Impl.this.mDatabase = _db;
                EventsDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if ((EventsDatabase_Impl.this.mCallbacks != null)) {
                    int _size = EventsDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; (_i < _size); _i++) {
                        ((RoomDatabase.Callback)EventsDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            // There is no work to do before migrations run.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Runs after migrations and removes any FTS sync triggers left in the database.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // TableInfo.Column arguments are name, affinity, notNull, primary-key position,
                // default value and created-from. Position 1 for type and 2 for language mirror
                // PRIMARY KEY(`type`, `language`), and 0 marks a column outside the key.
                final HashMap<String, TableInfo.Column> _columnsEventTypes = new HashMap<String, TableInfo.Column>(5);
                _columnsEventTypes.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
                _columnsEventTypes.put("language", new TableInfo.Column("language", "TEXT", true, 2, null, 1));
                _columnsEventTypes.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsEventTypes.put("template", new TableInfo.Column("template", "TEXT", true, 0, null, 1));
                _columnsEventTypes.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEventTypes = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEventTypes = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEventTypes = new TableInfo("event_types", _columnsEventTypes, _foreignKeysEventTypes, _indicesEventTypes);
                // TableInfo.read inspects the schema actually on disk. A missing color column, a
                // nullable name, or the key order swapped to (language, type) all make equals
                // fail, and the message then prints both the expected and the found layout.
                final TableInfo _existingEventTypes = TableInfo.read(_db, "event_types");
                if (!_infoEventTypes.equals(_existingEventTypes)) {
                    return new RoomOpenHelper.ValidationResult(false, "event_types(com.zentarix.client.data.events.EventTypeEntity).\n"
                            + " Expected:\n" + _infoEventTypes + "\n" + " Found:\n" + _existingEventTypes);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c52b2ac254dbf6c038478d3f12b03f36", "9ccd6eb4dc38d1ef6d8631a148049124");
        // Only the name and callback are configured here; the database is not opened until the
        // returned helper is first asked for a database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Room throws here on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The DELETE runs inside a Room transaction, so observers are notified once the
            // transaction ends.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `event_types`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction closes even if the DELETE throws.
            // The checkpoint then flushes the WAL, and VACUUM runs only outside a transaction,
            // because SQLite refuses VACUUM inside one; if a caller's outer transaction is still
            // open, VACUUM is skipped.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so both maps are empty and only event_types is
        // tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "event_types");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations are declared, so only explicitly added migrations or a
        // destructive fallback can change the schema.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Room checks that every converter listed for the DAO has been supplied before the DAO is
        // used.
        _typeConvertersMap.put(EventTypeDao.class, EventTypeDao_Impl.getDependencies());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public EventTypeDao getEventDao() {
        // Double-checked locking: the fast path returns the cached DAO without locking. The second
        // null check under the lock stops two threads that both saw null from creating two DAOs.
        if ((_eventTypeDao != null)) {
            return _eventTypeDao;
        } else {
            synchronized (this) {
                if ((_eventTypeDao == null)) {
                    _eventTypeDao = new EventTypeDao_Impl(this);
                }
                return _eventTypeDao;
            }
        }
    }
}
