/*
 * Each write runs in a transaction on the RoomDatabase and is committed only after its statement
 * has run, so an exception rolls it back. Both reads bind their argument when the method is
 * called, and read turns each cursor row into a WorkOrderEntity. A null argument is bound as SQL
 * NULL, which matches no row.
 */
package com.calroria.multitenant.entity.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.calroria.multitenant.entity.db.entity.WorkOrderEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

/**
 * WorkOrderDao on the Room runtime: inserts through an EntityInsertionAdapter, the delete through a
 * shared statement, and reads as Maybe queries that run when subscribed. Every value is bound as a
 * parameter.
 */
@SuppressWarnings("unchecked")
public class WorkOrderDao_Impl implements WorkOrderDao {
    private final RoomDatabase __db;

    /**
     * Built once and reused for every insert, with one entity bound per execution.
     */
    private final EntityInsertionAdapter __insertionAdapterOfWorkOrderEntity;

    /**
     * Compiled once and handed out by acquire; it must be released after each use so the next
     * delete can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByFlowId;

    public WorkOrderDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // nullif(?, 0) lets SQLite assign the id of a new row whose id is still 0.
        this.__insertionAdapterOfWorkOrderEntity = new EntityInsertionAdapter<WorkOrderEntity>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE drops a second row with an existing flowId without an error, so the
                // first row keeps its id and therefore its place in id order.
                return "INSERT OR IGNORE INTO `workorder`(`id`,`userName`,`flowId`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WorkOrderEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindString(2, value.getUserName());
                stmt.bindString(3, value.getFlowId());
            }
        };
        this.__preparedStmtOfDeleteByFlowId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM workorder WHERE flowId = ?";
            }
        };
    }

    @Override
    public void insert(WorkOrderEntity workOrder) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfWorkOrderEntity.insert(workOrder);
            // Marking success before endTransaction is what commits; if insert throws, this line
            // is skipped and endTransaction rolls back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(WorkOrderEntity... workOrders) {
        __db.beginTransaction();
        try {
            // All entities go in one transaction: an exception on any of them rolls back the whole
            // batch, while ignored duplicates do not throw and the remaining rows are still
            // inserted.
            __insertionAdapterOfWorkOrderEntity.insert(workOrders);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Maybe<WorkOrderEntity> findByFlowId(String flowId) {
        final String _sql = "SELECT * FROM workorder WHERE flowId = ? LIMIT 1";
        // Acquired with one argument slot and bound right away, so every subscription runs the
        // query with the flowId given here.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        bindString(_statement, 1, flowId);
        // A null result from the callable completes the Maybe without a value.
        return Maybe.fromCallable(new Callable<WorkOrderEntity>() {
            @Override
            public WorkOrderEntity call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // An empty cursor makes moveToFirst return false, which gives null.
                    return _cursor.moveToFirst() ? read(_cursor) : null;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Maybe<List<WorkOrderEntity>> findByUserName(String userName) {
        final String _sql = "SELECT * FROM workorder WHERE userName = ? ORDER BY id";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        bindString(_statement, 1, userName);
        return Maybe.fromCallable(new Callable<List<WorkOrderEntity>>() {
            @Override
            public List<WorkOrderEntity> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Sized from the row count; when no row matches, the list is empty, so this
                    // Maybe emits a value instead of completing empty.
                    final List<WorkOrderEntity> _result = new ArrayList<WorkOrderEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(read(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void deleteByFlowId(String flowId) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFlowId.acquire();
        __db.beginTransaction();
        try {
            // In SQL, flowId = NULL is never true, so a null flowId deletes nothing.
            if (flowId == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, flowId);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after the transaction ends, even when execution throws, so the statement is
            // free for the next delete.
            __preparedStmtOfDeleteByFlowId.release(_stmt);
        }
    }

    private static void bindString(RoomSQLiteQuery statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Columns are looked up by name, so their order in SELECT * does not matter; a cursor missing
     * id, userName or flowId makes getColumnIndexOrThrow throw.
     */
    private static WorkOrderEntity read(Cursor cursor) {
        final WorkOrderEntity _item = new WorkOrderEntity();
        _item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        _item.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("userName")));
        _item.setFlowId(cursor.getString(cursor.getColumnIndexOrThrow("flowId")));
        return _item;
    }
}
