/*
 * Implements PhotoDao on Room primitives. Writes go through statements defined once in the
 * constructor: an insertion adapter for INSERT OR REPLACE, and shared statements for the two
 * deletes and the status update. Each statement is acquired, bound, run in a transaction and
 * released in finally. All four reads go through queryList, which binds at most one string and
 * returns a Maybe that runs the SELECT on subscription and maps every row to a PhotoEntity.
 */
package com.calroria.multitenant.entity.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.calroria.multitenant.entity.db.entity.PhotoEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

/**
 * PhotoDao on the Room runtime, in the same form as WorkOrderDao_Impl. Every value is bound as a
 * parameter.
 */
@SuppressWarnings("unchecked")
public class PhotoDao_Impl implements PhotoDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfPhotoEntity;

    /**
     * SharedSQLiteStatement reuses one compiled statement per DAO after release, so every acquire
     * here is paired with a release in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByFlowId;

    private final SharedSQLiteStatement __preparedStmtOfDeleteBySystemTime;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    /**
     * Statements are only defined here; their SQL is compiled later, on the first acquire or
     * insert.
     */
    public PhotoDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // REPLACE: a photo whose id is already stored overwrites that row; id 0 inserts a new one.
        this.__insertionAdapterOfPhotoEntity = new EntityInsertionAdapter<PhotoEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `photo`(`id`,`userName`,`photo_flowId`,`photo_path`,`photo_status`,`photo_source`,`photo_carnumber`,`photo_success`,`photo_systemTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PhotoEntity value) {
                // Position 1 is the id; the other eight are strings bound in column order, so any
                // change to the column list above needs the same change here.
                stmt.bindLong(1, value.getId());
                stmt.bindString(2, value.getUserName());
                stmt.bindString(3, value.getFlowId());
                stmt.bindString(4, value.getPath());
                stmt.bindString(5, value.getStatus());
                stmt.bindString(6, value.getSource());
                stmt.bindString(7, value.getCarNumber());
                stmt.bindString(8, value.getSuccess());
                stmt.bindString(9, value.getSystemTime());
            }
        };
        this.__preparedStmtOfDeleteByFlowId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM photo WHERE photo_flowId = ?";
            }
        };
        this.__preparedStmtOfDeleteBySystemTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM photo WHERE photo_systemTime = ?";
            }
        };
        // The status is bound twice: once as the stored code, once to choose photo_success.
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // For example, status 0 sets photo_status to 0 and photo_success to 'false', while
                // status 2 sets photo_status to 2 and photo_success to ''. Both apply only to rows
                // of the given flow.
                return "UPDATE photo SET photo_status = ?, photo_success = CASE ? WHEN 0 THEN 'false' ELSE '' END WHERE photo_flowId = ?";
            }
        };
    }

    @Override
    public void insertAll(PhotoEntity... photos) {
        // The whole array is one transaction: if any row fails, none of the rows in the call are
        // kept.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPhotoEntity.insert(photos);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Maybe<List<PhotoEntity>> findByFlowId(String flowId) {
        // All four reads share queryList; only the SQL and the single argument differ.
        return queryList("SELECT * FROM photo WHERE photo_flowId = ? ORDER BY id DESC", flowId);
    }

    @Override
    public Maybe<List<PhotoEntity>> findBySystemTime(String systemTime) {
        return queryList("SELECT * FROM photo WHERE photo_systemTime = ?", systemTime);
    }

    @Override
    public Maybe<List<PhotoEntity>> findByUserName(String userName) {
        return queryList("SELECT * FROM photo WHERE userName = ? ORDER BY id DESC", userName);
    }

    @Override
    public Maybe<List<PhotoEntity>> getAll() {
        // A null argument tells queryList to prepare a query with no bound arguments.
        return queryList("SELECT * FROM photo ORDER BY id", null);
    }

    @Override
    public void deleteByFlowId(String flowId) {
        execute(__preparedStmtOfDeleteByFlowId, flowId);
    }

    @Override
    public void deleteBySystemTime(String systemTime) {
        execute(__preparedStmtOfDeleteBySystemTime, systemTime);
    }

    @Override
    public void updateStatus(int status, String flowId) {
        // Acquired before the transaction and released after endTransaction in finally, so the
        // shared statement is handed back even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        __db.beginTransaction();
        try {
            // The same value is bound twice: position 1 is stored in photo_status, and position 2
            // feeds the CASE that picks photo_success.
            _stmt.bindLong(1, status);
            _stmt.bindLong(2, status);
            // A null flowId binds NULL; in SQL, photo_flowId = NULL is never true, so no row is
            // updated.
            if (flowId == null) {
                _stmt.bindNull(3);
            } else {
                _stmt.bindString(3, flowId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    /**
     * Runs a one-argument DELETE in a transaction.
     */
    private void execute(SharedSQLiteStatement statement, String arg) {
        final SupportSQLiteStatement _stmt = statement.acquire();
        __db.beginTransaction();
        try {
            // Same null handling as updateStatus: a NULL argument matches no row, so nothing is
            // deleted.
            if (arg == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, arg);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            statement.release(_stmt);
        }
    }

    /**
     * A Maybe of all photos the query finds; it always emits a list, empty when none match. A null
     * arg means the query takes no argument.
     */
    private Maybe<List<PhotoEntity>> queryList(String _sql, String arg) {
        // The declared argument count must equal the number of bound values: 0 when arg is null,
        // otherwise 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, arg == null ? 0 : 1);
        if (arg != null) {
            _statement.bindString(1, arg);
        }
        // The query runs only on subscription, on the subscriber's thread, and a list, possibly
        // empty, is always emitted rather than an empty completion.
        return Maybe.fromCallable(new Callable<List<PhotoEntity>>() {
            @Override
            public List<PhotoEntity> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Indexes are resolved once by name; a missing column throws before any row is
                    // read.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
                    final int _cursorIndexOfFlowId = _cursor.getColumnIndexOrThrow("photo_flowId");
                    final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("photo_path");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("photo_status");
                    final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("photo_source");
                    final int _cursorIndexOfCarNumber = _cursor.getColumnIndexOrThrow("photo_carnumber");
                    final int _cursorIndexOfSuccess = _cursor.getColumnIndexOrThrow("photo_success");
                    final int _cursorIndexOfSystemTime = _cursor.getColumnIndexOrThrow("photo_systemTime");
                    final List<PhotoEntity> _result = new ArrayList<PhotoEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PhotoEntity _item = new PhotoEntity();
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
                        _item.setFlowId(_cursor.getString(_cursorIndexOfFlowId));
                        _item.setPath(_cursor.getString(_cursorIndexOfPath));
                        // photo_status is read as text even though updateStatus binds an integer;
                        // SQLite converts it, so a stored 2 comes back as "2".
                        _item.setStatus(_cursor.getString(_cursorIndexOfStatus));
                        _item.setSource(_cursor.getString(_cursorIndexOfSource));
                        _item.setCarNumber(_cursor.getString(_cursorIndexOfCarNumber));
                        _item.setSuccess(_cursor.getString(_cursorIndexOfSuccess));
                        _item.setSystemTime(_cursor.getString(_cursorIndexOfSystemTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so a failing read still releases the cursor.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is released only when the callable is garbage collected, so the
                // Maybe can be subscribed again while it is held.
                _statement.release();
            }
        });
    }
}
