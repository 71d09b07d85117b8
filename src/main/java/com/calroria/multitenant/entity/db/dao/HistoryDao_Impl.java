/*
 * Implements HistoryDao on Room primitives. getAll returns a Maybe whose callable runs the SELECT
 * when subscribed and maps each row to a HistoryReportEntity. insertAll writes every given report
 * through one reused INSERT OR REPLACE inside a single transaction.
 */
package com.calroria.multitenant.entity.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.calroria.multitenant.entity.db.entity.HistoryReportEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

/**
 * HistoryDao on the Room runtime, in the same form as WorkOrderDao_Impl.
 */
@SuppressWarnings("unchecked")
public class HistoryDao_Impl implements HistoryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfHistoryReportEntity;

    public HistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // REPLACE: a report with the same historydiscipline replaces the stored one.
        this.__insertionAdapterOfHistoryReportEntity = new EntityInsertionAdapter<HistoryReportEntity>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so a report with id 0 gets an id
                // assigned by the database, while any other id targets that row.
                return "INSERT OR REPLACE INTO `historyreport`(`id`,`historydiscipline`,`systemTime`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HistoryReportEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindString(2, value.getHistorydiscipline());
                stmt.bindString(3, value.getSystemTime());
            }
        };
    }

    @Override
    public Maybe<List<HistoryReportEntity>> getAll() {
        final String _sql = "SELECT * FROM historyreport ORDER BY systemTime DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Nothing runs until subscription. Each subscription re-runs the query on the subscriber's
        // thread, and since a list is always returned, the Maybe emits a value, possibly empty,
        // rather than completing empty.
        return Maybe.fromCallable(new Callable<List<HistoryReportEntity>>() {
            @Override
            public List<HistoryReportEntity> call() throws Exception {
                final Cursor _cursor = __db.query(_statement);
                try {
                    // A missing column throws here, before any row is read.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfHistorydiscipline = _cursor.getColumnIndexOrThrow("historydiscipline");
                    final int _cursorIndexOfSystemTime = _cursor.getColumnIndexOrThrow("systemTime");
                    final List<HistoryReportEntity> _result = new ArrayList<HistoryReportEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final HistoryReportEntity _item = new HistoryReportEntity();
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setHistorydiscipline(_cursor.getString(_cursorIndexOfHistorydiscipline));
                        _item.setSystemTime(_cursor.getString(_cursorIndexOfSystemTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally, so the cursor is released even when a lookup throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query goes back to Room only when this callable is garbage collected,
                // which keeps it usable for repeated subscriptions.
                _statement.release();
            }
        });
    }

    @Override
    public void insertAll(HistoryReportEntity... reports) {
        // One transaction covers the whole array. If any insert throws, endTransaction runs
        // without setTransactionSuccessful, so insertAll(a, b) failing on b leaves a unsaved too.
        __db.beginTransaction();
        try {
            __insertionAdapterOfHistoryReportEntity.insert(reports);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
