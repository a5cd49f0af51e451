package com.zentarix.client.data.events;

import androidx.room.h_2;
import androidx.room.q_2;
import androidx.room.w_2;
import androidx.room.z_2;

import c2.i_2;
import c2.j_2;

import db.eventtype.EventTypeDao;
import eventtype.EventTypeDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventsDatabase_Impl extends EventsDatabase {
    private volatile EventTypeDao _eventTypeDao;

    @Override
    protected j_2 i(h_2 configuration) {
        // The first hash string passed here is the same value a() writes into room_master_table;
        // the two copies are kept identical.
        final z_2 _openCallback = new z_2(configuration,
                new z_2.b_2(1) {
            @Override
            public void a(i_2 _db) {
                // The composite key allows one row per (type, language) pair. IF NOT EXISTS keeps
                // a repeated run harmless.
                _db.B("CREATE TABLE IF NOT EXISTS `event_types` (`type` TEXT NOT NULL, `language` TEXT NOT NULL, `name` TEXT NOT NULL, `template` TEXT NOT NULL, `color` TEXT NOT NULL, PRIMARY KEY(`type`, `language`))");
                _db.B("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with the fixed id 42 keeps exactly one row in
                // room_master_table, however often this runs.
                _db.B("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c52b2ac254dbf6c038478d3f12b03f36')");
            }

            @Override
            public void b(i_2 _db) {
                // Drops event_types with all its rows before the entries of B are notified.
                _db.B("DROP TABLE IF EXISTS `event_types`");
                // B may be null. Its size is read once before the loop.
                if ((EventsDatabase_Impl.this.B != null)) {
                    int _size = EventsDatabase_Impl.this.B.size();
                    for (int _i = 0; (_i < _size); _i++) {
                        ((w_2.b_2)EventsDatabase_Impl.this.B.get(_i)).b(_db);
                    }
                }
            }

            @Override
            public void c(i_2 _db) {
                if ((EventsDatabase_Impl.this.B != null)) {
                    int _size = EventsDatabase_Impl.this.B.size();
                    for (int _i = 0; (_i < _size); _i++) {
                        ((w_2.b_2)EventsDatabase_Impl.this.B.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(i_2 _db) {
                // u is assigned before y(_db) runs and before any entry of B is called.
                EventsDatabase_Impl.this.u = _db;
                EventsDatabase_Impl.this.y(_db);
                if ((EventsDatabase_Impl.this.B != null)) {
                    int _size = EventsDatabase_Impl.this.B.size();
                    for (int _i = 0; (_i < _size); _i++) {
                        ((w_2.b_2)EventsDatabase_Impl.this.B.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void e(i_2 _db) {
            }

            @Override
            public void f(i_2 _db) {
                b2.b_2.b(_db);
            }

            @Override
            public z_2.c_2 g(i_2 _db) {
                // The fourth argument numbers the key columns. type is 1 and language is 2, as in
                // the PRIMARY KEY clause; the other columns are 0.
                final HashMap<String, b2.e_2.a_2> _columnsEventTypes = new HashMap<String, b2.e_2.a_2>(5);
                _columnsEventTypes.put("type", new b2.e_2.a_2("type", "TEXT", true, 1, null, 1));
                _columnsEventTypes.put("language", new b2.e_2.a_2("language", "TEXT", true, 2, null, 1));
                _columnsEventTypes.put("name", new b2.e_2.a_2("name", "TEXT", true, 0, null, 1));
                _columnsEventTypes.put("template", new b2.e_2.a_2("template", "TEXT", true, 0, null, 1));
                _columnsEventTypes.put("color", new b2.e_2.a_2("color", "TEXT", true, 0, null, 1));
                final HashSet<b2.e_2.c_2> _foreignKeysEventTypes = new HashSet<b2.e_2.c_2>(0);
                final HashSet<b2.e_2.e_3> _indicesEventTypes = new HashSet<b2.e_2.e_3>(0);
                final b2.e_2 _infoEventTypes = new b2.e_2("event_types", _columnsEventTypes, _foreignKeysEventTypes, _indicesEventTypes);
                final b2.e_2 _existingEventTypes = b2.e_2.a(_db, "event_types");
                // Any difference between the expected and found table yields false, with both
                // descriptions in the message.
                if (!_infoEventTypes.equals(_existingEventTypes)) {
                    return new z_2.c_2(false, "event_types(com.zentarix.client.data.events.EventTypeEntity).\n"
                            + " Expected:\n" + _infoEventTypes + "\n" + " Found:\n" + _existingEventTypes);
                }
                return new z_2.c_2(true, null);
            }
        }, "c52b2ac254dbf6c038478d3f12b03f36", "9ccd6eb4dc38d1ef6d8631a148049124");
        final j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.a).d(configuration.b).c(_openCallback).b();
        final j_2 _helper = configuration.c.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected q_2 h() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // event_types is the only table listed; there are no shadow tables or views.
        return new q_2(this, _shadowTablesMap, _viewTables, "event_types");
    }

    @Override
    public List<a2.b_2> k(Map<Class<? extends a2.a_2>, a2.a_2> autoMigrationSpecsMap) {
        return Arrays.asList(new a2.b_2[0]);
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> r() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(EventTypeDao.class, EventTypeDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends a2.a_2>> q() {
        final HashSet<Class<? extends a2.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends a2.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public EventTypeDao getEventDao() {
        // Double-checked locking on a volatile field creates at most one EventTypeDao_Impl per
        // database instance.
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
