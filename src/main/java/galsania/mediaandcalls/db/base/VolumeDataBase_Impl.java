/*
 * Builds and manages the SQLite database for one table of volume records,
 * volume_controller_entity. createOpenHelper gives a RoomOpenHelper a delegate for schema version
 * 1. On first open the delegate creates the tables, and on each open it checks the stored table
 * against the expected columns. It also passes create, open and destructive-migration events to
 * any registered callbacks. The invalidation tracker watches that single table, clearAllTables
 * deletes its rows off the main thread, and volumeControllerDao hands out one shared DAO bound to
 * this database.
 */
package galsania.mediaandcalls.db.base;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import galsania.mediaandcalls.db.dao.VolumeListDao;
import galsania.mediaandcalls.db.dao.VolumeListDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VolumeDataBase_Impl extends VolumeDataBase {
    // Read outside the lock in volumeControllerDao, so volatile is needed for a DAO written under
    // the lock to be seen by other threads.
    private volatile VolumeListDao _volumeListDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for version 1. The first string passed with it further down equals
        // the value that createAllTables writes into room_master_table, so the two must change
        // together.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `volume_controller_entity` (`volumeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `currentVolume` INTEGER NOT NULL, `maxLevel` INTEGER NOT NULL, `rangeMax` INTEGER NOT NULL, `rangeMin` INTEGER NOT NULL, `state` INTEGER NOT NULL, `streamType` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps exactly one row with id 42, even if this runs again on a
                // database that already has it.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f32d13d04ff7edcbb8dd636c14fed770')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the volume table, not room_master_table, then tells each callback
                // that a destructive migration happened.
                _db.execSQL("DROP TABLE IF EXISTS `volume_controller_entity`");
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the tracker starts and before any callback runs, so
                // callbacks receive a database this object already holds.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The expected layout has seven columns, all INTEGER and not null. Only volumeId
                // has primary-key position 1; the others have 0. There are no foreign keys and no
                // indices.
                final HashMap<String, TableInfo.Column> _columnsVolumeControllerEntity = new HashMap<String, TableInfo.Column>(7);
                _columnsVolumeControllerEntity.put("volumeId", new TableInfo.Column("volumeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVolumeControllerEntity.put("currentVolume", new TableInfo.Column("currentVolume", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVolumeControllerEntity.put("maxLevel", new TableInfo.Column("maxLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVolumeControllerEntity.put("rangeMax", new TableInfo.Column("rangeMax", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVolumeControllerEntity.put("rangeMin", new TableInfo.Column("rangeMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVolumeControllerEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsVolumeControllerEntity.put("streamType", new TableInfo.Column("streamType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysVolumeControllerEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesVolumeControllerEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoVolumeControllerEntity = new TableInfo("volume_controller_entity", _columnsVolumeControllerEntity, _foreignKeysVolumeControllerEntity, _indicesVolumeControllerEntity);
                final TableInfo _existingVolumeControllerEntity = TableInfo.read(_db, "volume_controller_entity");
                // Any difference from the table read off disk, such as a missing column or a
                // changed type, makes validation fail. The message prints both the Expected and
                // the Found layouts.
                if (!_infoVolumeControllerEntity.equals(_existingVolumeControllerEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "volume_controller_entity(galsania.mediaandcalls.db.dao.VolumeControllerEntity).\n"
                    +" Expected:\n"+_infoVolumeControllerEntity+"\n"
                    +" Found:\n"+_existingVolumeControllerEntity);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "f32d13d04ff7edcbb8dd636c14fed770", "469ac1a38f31236ecec01cea434ae8bd");
        // The helper is named and built from the configuration's factory, and it gets the callback
        // above, so opening the database goes through the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With no shadow tables and no views, changes are tracked only on
        // volume_controller_entity.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "volume_controller_entity");
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread. The DELETE runs in a transaction, so either all
        // rows go or none do.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `volume_controller_entity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes logged changes back into the main file before any
            // VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so the file is only compacted when no
            // outer transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public VolumeListDao volumeControllerDao() {
        // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
        // check under the lock keeps two threads from each building one.
        if (_volumeListDao != null) {
            return _volumeListDao;
        } else {
            synchronized(this) {
                if(_volumeListDao == null) {
                    _volumeListDao = new VolumeListDao_Impl(this);
                }
                return _volumeListDao;
            }
        }
    }
}
