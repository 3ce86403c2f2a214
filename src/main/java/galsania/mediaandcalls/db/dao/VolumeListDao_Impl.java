/*
 * Maps VolumeControllerEntity objects to rows of volume_controller_entity and back. Writes go
 * through two statement adapters that bind the entity's getters in column order, with the state
 * turned into an int by a StateConverter that reads also use. insertAllVolumes and updateVolume
 * return Completables that do nothing until subscribed and then run inside a database transaction.
 * getAllVolumes returns a Single that queries on each subscription, while getVolumesByStreamType
 * queries right away on the calling thread. Reads rebuild each entity through its constructor and
 * then set the id separately.
 */
package galsania.mediaandcalls.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galsania.mediaandcalls.db.StateConverter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VolumeListDao_Impl implements VolumeListDao {
    // The database that owns this DAO; it supplies the transactions and the queries for every
    // method.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<VolumeControllerEntity> __insertionAdapterOfVolumeControllerEntity;

    // One converter serves every write and read, so an int stored through fromState comes back
    // through toState as the same State.
    private final StateConverter __stateConverter = new StateConverter();

    private final EntityDeletionOrUpdateAdapter<VolumeControllerEntity> __updateAdapterOfVolumeControllerEntity;

    public VolumeListDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVolumeControllerEntity = new EntityInsertionAdapter<VolumeControllerEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT id. A nonzero id is inserted as given. With OR IGNORE, an id that
                // already exists is skipped and its stored row stays.
                return "INSERT OR IGNORE INTO `volume_controller_entity` (`volumeId`,`currentVolume`,`maxLevel`,`rangeMax`,`rangeMin`,`state`,`streamType`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VolumeControllerEntity value) {
                // Parameters are bound by position, so their order must follow the column list in
                // createQuery, with the state int at index 6.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCurrentVolume());
                stmt.bindLong(3, value.getMaxLevel());
                stmt.bindLong(4, value.getRangeMax());
                stmt.bindLong(5, value.getRangeMin());
                final int _tmp;
                _tmp = __stateConverter.fromState(value.getState());
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getStreamType());
            }
        };
        // Sets every column, volumeId included, on the row matched by the WHERE clause.
        this.__updateAdapterOfVolumeControllerEntity = new EntityDeletionOrUpdateAdapter<VolumeControllerEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `volume_controller_entity` SET `volumeId` = ?,`currentVolume` = ?,`maxLevel` = ?,`rangeMax` = ?,`rangeMin` = ?,`state` = ?,`streamType` = ? WHERE `volumeId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VolumeControllerEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCurrentVolume());
                stmt.bindLong(3, value.getMaxLevel());
                stmt.bindLong(4, value.getRangeMax());
                stmt.bindLong(5, value.getRangeMin());
                final int _tmp;
                _tmp = __stateConverter.fromState(value.getState());
                stmt.bindLong(6, _tmp);
                stmt.bindLong(7, value.getStreamType());
                // Parameter 8 is the WHERE key and takes the same id as parameter 1. Example: an
                // entity with id 5 runs SET volumeId = 5 … WHERE volumeId = 5, so a row never
                // moves to another id.
                stmt.bindLong(8, value.getId());
            }
        };
    }

    @Override
    public Completable insertAllVolumes(final List<VolumeControllerEntity> volumes) {
        // Completable.fromCallable defers the work, so nothing is inserted until subscription, and
        // each new subscription runs the insert again.
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // One transaction for the whole list. A row whose id already exists is skipped;
                // any other failure keeps no row from this call and reaches the subscriber.
                __db.beginTransaction();
                try {
                    // Inserts each entity in list order with the same statement; an empty list
                    // just commits an empty transaction.
                    __insertionAdapterOfVolumeControllerEntity.insert(volumes);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public Completable updateVolume(final VolumeControllerEntity currentVolume) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Runs the update in its own transaction, so a thrown failure leaves the row
                // unchanged.
                __db.beginTransaction();
                try {
                    // The count of changed rows is not checked, so an entity whose id matches no
                    // row still completes without error.
                    __updateAdapterOfVolumeControllerEntity.handle(currentVolume);
                    __db.setTransactionSuccessful();
                } finally {
                    __db.endTransaction();
                }
                return null;
            }
        });
    }

    @Override
    public Single<List<VolumeControllerEntity>> getAllVolumes() {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        final String _sql = "Select `volume_controller_entity`.`volumeId` AS `volumeId`, `volume_controller_entity`.`currentVolume` AS `currentVolume`, `volume_controller_entity`.`maxLevel` AS `maxLevel`, `volume_controller_entity`.`rangeMax` AS `rangeMax`, `volume_controller_entity`.`rangeMin` AS `rangeMin`, `volume_controller_entity`.`state` AS `state`, `volume_controller_entity`.`streamType` AS `streamType` From volume_controller_entity";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The callable runs on each subscription; it always returns a list, so an empty table
        // gives an empty list.
        return RxRoom.createSingle(new Callable<List<VolumeControllerEntity>>() {
            @Override
            public List<VolumeControllerEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are looked up once, by alias, before the loop; a missing
                    // column throws instead of reading the wrong field.
                    final int _cursorIndexOfVolumeId = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeId");
                    final int _cursorIndexOfCurrentVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVolume");
                    final int _cursorIndexOfMaxLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLevel");
                    final int _cursorIndexOfRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMax");
                    final int _cursorIndexOfRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMin");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "streamType");
                    // The list is sized from the cursor's row count, so it holds each row without
                    // growing.
                    final List<VolumeControllerEntity> _result = new ArrayList<VolumeControllerEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final VolumeControllerEntity _item;
                        final int _tmpCurrentVolume;
                        _tmpCurrentVolume = _cursor.getInt(_cursorIndexOfCurrentVolume);
                        final int _tmpMaxLevel;
                        _tmpMaxLevel = _cursor.getInt(_cursorIndexOfMaxLevel);
                        final int _tmpRangeMax;
                        _tmpRangeMax = _cursor.getInt(_cursorIndexOfRangeMax);
                        final int _tmpRangeMin;
                        _tmpRangeMin = _cursor.getInt(_cursorIndexOfRangeMin);
                        final State _tmpState;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfState);
                        _tmpState = __stateConverter.toState(_tmp);
                        final int _tmpStreamType;
                        _tmpStreamType = _cursor.getInt(_cursorIndexOfStreamType);
                        // The constructor takes no id, so the stored id is read and set on the
                        // entity right after it is built.
                        _item = new VolumeControllerEntity(_tmpCurrentVolume,_tmpMaxLevel,_tmpRangeMax,_tmpRangeMin,_tmpState,_tmpStreamType);
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfVolumeId);
                        _item.setId(_tmpId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Each subscription re-runs call() with the same statement, so the statement is
            // released only when this callable is finalized, not after a query.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Runs on the calling thread and blocks until the query ends. It returns the first matching
    // row, or null if none matches. The schema has no unique index on streamType, so one of
    // several matching rows may be returned.
    @Override
    public VolumeControllerEntity getVolumesByStreamType(int streamType) {
        final String _sql = "SELECT `volume_controller_entity`.`volumeId` AS `volumeId`, `volume_controller_entity`.`currentVolume` AS `currentVolume`, `volume_controller_entity`.`maxLevel` AS `maxLevel`, `volume_controller_entity`.`rangeMax` AS `rangeMax`, `volume_controller_entity`.`rangeMin` AS `rangeMin`, `volume_controller_entity`.`state` AS `state`, `volume_controller_entity`.`streamType` AS `streamType` FROM volume_controller_entity WHERE streamType = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, streamType);
        // This check runs before the cursor is opened.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfVolumeId = CursorUtil.getColumnIndexOrThrow(_cursor, "volumeId");
            final int _cursorIndexOfCurrentVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "currentVolume");
            final int _cursorIndexOfMaxLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLevel");
            final int _cursorIndexOfRangeMax = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMax");
            final int _cursorIndexOfRangeMin = CursorUtil.getColumnIndexOrThrow(_cursor, "rangeMin");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfStreamType = CursorUtil.getColumnIndexOrThrow(_cursor, "streamType");
            final VolumeControllerEntity _result;
            // Only the first row is read. When moveToFirst finds no row, the result is null rather
            // than an exception.
            if(_cursor.moveToFirst()) {
                final int _tmpCurrentVolume;
                _tmpCurrentVolume = _cursor.getInt(_cursorIndexOfCurrentVolume);
                final int _tmpMaxLevel;
                _tmpMaxLevel = _cursor.getInt(_cursorIndexOfMaxLevel);
                final int _tmpRangeMax;
                _tmpRangeMax = _cursor.getInt(_cursorIndexOfRangeMax);
                final int _tmpRangeMin;
                _tmpRangeMin = _cursor.getInt(_cursorIndexOfRangeMin);
                final State _tmpState;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfState);
                _tmpState = __stateConverter.toState(_tmp);
                final int _tmpStreamType;
                _tmpStreamType = _cursor.getInt(_cursorIndexOfStreamType);
                _result = new VolumeControllerEntity(_tmpCurrentVolume,_tmpMaxLevel,_tmpRangeMax,_tmpRangeMin,_tmpState,_tmpStreamType);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfVolumeId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is used only once here, so it is released as soon as the cursor is
            // closed.
            _statement.release();
        }
    }
}
