/*
 * Implements the AppDatabase schema for Room by building the SQLite open helper, the invalidation
 * tracker, table clearing and the three DAO accessors. On a new file the delegate creates the
 * workorder, photo and historyreport tables with their indexes and records an identity hash. After
 * a migration it compares each table on disk with the expected columns, indexes and foreign keys
 * and throws IllegalStateException on any difference. RoomOpenHelper checks the stored hash
 * against the one passed here when the file is opened. Each DAO getter creates its implementation
 * on first use under the database's lock and returns the cached object afterwards.
 */
package com.calroria.multitenant.entity.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.calroria.multitenant.entity.db.dao.HistoryDao;
import com.calroria.multitenant.entity.db.dao.HistoryDao_Impl;
import com.calroria.multitenant.entity.db.dao.PhotoDao;
import com.calroria.multitenant.entity.db.dao.PhotoDao_Impl;
import com.calroria.multitenant.entity.db.dao.WorkOrderDao;
import com.calroria.multitenant.entity.db.dao.WorkOrderDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
    /**
     * Null until first requested; volatile so the unlocked read in each getter sees a fully
     * constructed DAO.
     */
    private volatile WorkOrderDao cachedWorkOrderDao;

    private volatile PhotoDao cachedPhotoDao;

    private volatile HistoryDao cachedHistoryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(2) carries the schema version; RoomOpenHelper calls createAllTables for a new
        // file, dropAllTables for a destructive reset, validateMigration after migrating and
        // onOpen on every open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every column besides the autoincrement id is NOT NULL, so saving an entity with
                // a null userName or flowId fails.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `workorder` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userName` TEXT NOT NULL, `flowId` TEXT NOT NULL)");
                _db.execSQL("CREATE  INDEX `index_workorder_userName` ON `workorder` (`userName`)");
                // Unique: at most one workorder row per flowId, while the userName index above
                // allows many orders per user.
                _db.execSQL("CREATE UNIQUE INDEX `index_workorder_flowId` ON `workorder` (`flowId`)");
                // All eight data columns are NOT NULL TEXT; no foreign key ties photo_flowId to
                // workorder.flowId, so rows in either table can exist without the other.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `photo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userName` TEXT NOT NULL, `photo_flowId` TEXT NOT NULL, `photo_path` TEXT NOT NULL, `photo_status` TEXT NOT NULL, `photo_source` TEXT NOT NULL, `photo_carnumber` TEXT NOT NULL, `photo_success` TEXT NOT NULL, `photo_systemTime` TEXT NOT NULL)");
                // Both photo indexes are non-unique lookup indexes, so many photos may share a
                // flowId or a systemTime.
                _db.execSQL("CREATE  INDEX `index_photo_photo_flowId` ON `photo` (`photo_flowId`)");
                _db.execSQL("CREATE  INDEX `index_photo_photo_systemTime` ON `photo` (`photo_systemTime`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `historyreport` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `historydiscipline` TEXT NOT NULL, `systemTime` TEXT NOT NULL)");
                _db.execSQL("CREATE  INDEX `index_historyreport_systemTime` ON `historyreport` (`systemTime`)");
                // Unique on historydiscipline: a second report with the same value conflicts on
                // insert.
                _db.execSQL("CREATE UNIQUE INDEX `index_historyreport_historydiscipline` ON `historyreport` (`historydiscipline`)");
                // room_master_table keeps the identity hash in one row; INSERT OR REPLACE keeps it
                // a single row if table creation runs again.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6f464c24525a70d691948d2ccc99e96b\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity tables are dropped; room_master_table survives and is
                // overwritten the next time createAllTables runs.
                _db.execSQL("DROP TABLE IF EXISTS `workorder`");
                _db.execSQL("DROP TABLE IF EXISTS `photo`");
                _db.execSQL("DROP TABLE IF EXISTS `historyreport`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds any callbacks registered on the Room builder; the null check
                // covers a builder with none.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and the invalidation tracker set up before user
                // callbacks run, so the tracker is ready for anything those callbacks do.
                mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected layout: in each Column the boolean means NOT NULL and the last number
                // is the primary-key position, 1 for id and 0 for other columns.
                final HashMap<String, TableInfo.Column> _columnsWorkorder = new HashMap<String, TableInfo.Column>(3);
                _columnsWorkorder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsWorkorder.put("userName", new TableInfo.Column("userName", "TEXT", true, 0));
                _columnsWorkorder.put("flowId", new TableInfo.Column("flowId", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWorkorder = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWorkorder = new HashSet<TableInfo.Index>(2);
                _indicesWorkorder.add(new TableInfo.Index("index_workorder_userName", false, Arrays.asList("userName")));
                _indicesWorkorder.add(new TableInfo.Index("index_workorder_flowId", true, Arrays.asList("flowId")));
                final TableInfo _infoWorkorder = new TableInfo("workorder", _columnsWorkorder, _foreignKeysWorkorder, _indicesWorkorder);
                // TableInfo.read reads the real columns, foreign keys and indexes; any difference,
                // such as a missing index_workorder_flowId, fails equals, and the exception
                // message shows both layouts.
                final TableInfo _existingWorkorder = TableInfo.read(_db, "workorder");
                if (!_infoWorkorder.equals(_existingWorkorder)) {
                    throw new IllegalStateException("Migration didn't properly handle workorder(com.calroria.multitenant.entity.db.entity.WorkOrderEntity).\n"
                            + " Expected:\n" + _infoWorkorder + "\n" + " Found:\n" + _existingWorkorder);
                }
                // Same check for photo: nine columns, no foreign keys and two non-unique indexes.
                final HashMap<String, TableInfo.Column> _columnsPhoto = new HashMap<String, TableInfo.Column>(9);
                _columnsPhoto.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPhoto.put("userName", new TableInfo.Column("userName", "TEXT", true, 0));
                _columnsPhoto.put("photo_flowId", new TableInfo.Column("photo_flowId", "TEXT", true, 0));
                _columnsPhoto.put("photo_path", new TableInfo.Column("photo_path", "TEXT", true, 0));
                _columnsPhoto.put("photo_status", new TableInfo.Column("photo_status", "TEXT", true, 0));
                _columnsPhoto.put("photo_source", new TableInfo.Column("photo_source", "TEXT", true, 0));
                _columnsPhoto.put("photo_carnumber", new TableInfo.Column("photo_carnumber", "TEXT", true, 0));
                _columnsPhoto.put("photo_success", new TableInfo.Column("photo_success", "TEXT", true, 0));
                _columnsPhoto.put("photo_systemTime", new TableInfo.Column("photo_systemTime", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPhoto = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPhoto = new HashSet<TableInfo.Index>(2);
                _indicesPhoto.add(new TableInfo.Index("index_photo_photo_flowId", false, Arrays.asList("photo_flowId")));
                _indicesPhoto.add(new TableInfo.Index("index_photo_photo_systemTime", false, Arrays.asList("photo_systemTime")));
                final TableInfo _infoPhoto = new TableInfo("photo", _columnsPhoto, _foreignKeysPhoto, _indicesPhoto);
                final TableInfo _existingPhoto = TableInfo.read(_db, "photo");
                if (!_infoPhoto.equals(_existingPhoto)) {
                    throw new IllegalStateException("Migration didn't properly handle photo(com.calroria.multitenant.entity.db.entity.PhotoEntity).\n"
                            + " Expected:\n" + _infoPhoto + "\n" + " Found:\n" + _existingPhoto);
                }
                // historyreport must show three columns, a non-unique systemTime index and a
                // unique historydiscipline index.
                final HashMap<String, TableInfo.Column> _columnsHistoryreport = new HashMap<String, TableInfo.Column>(3);
                _columnsHistoryreport.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsHistoryreport.put("historydiscipline", new TableInfo.Column("historydiscipline", "TEXT", true, 0));
                _columnsHistoryreport.put("systemTime", new TableInfo.Column("systemTime", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysHistoryreport = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesHistoryreport = new HashSet<TableInfo.Index>(2);
                _indicesHistoryreport.add(new TableInfo.Index("index_historyreport_systemTime", false, Arrays.asList("systemTime")));
                _indicesHistoryreport.add(new TableInfo.Index("index_historyreport_historydiscipline", true, Arrays.asList("historydiscipline")));
                final TableInfo _infoHistoryreport = new TableInfo("historyreport", _columnsHistoryreport, _foreignKeysHistoryreport, _indicesHistoryreport);
                final TableInfo _existingHistoryreport = TableInfo.read(_db, "historyreport");
                if (!_infoHistoryreport.equals(_existingHistoryreport)) {
                    throw new IllegalStateException("Migration didn't properly handle historyreport(com.calroria.multitenant.entity.db.entity.HistoryReportEntity).\n"
                            + " Expected:\n" + _infoHistoryreport + "\n" + " Found:\n" + _existingHistoryreport);
                }
            }
        }, "6f464c24525a70d691948d2ccc99e96b", "c50c65f4f811b8400ce57f1d86f09d2c");
        // Builds the SQLite helper through the configured factory with the file name and the
        // callback above, so the create, validate and open logic runs when the file is first
        // opened.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Names the tables whose writes the tracker reports to observers; a table left out here
        // would not notify them.
        return new InvalidationTracker(this, "workorder","photo","historyreport");
    }

    @Override
    public void clearAllTables() {
        // The deletes below block, so calling this on the main thread throws.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes run in one transaction: all tables are emptied, or none is if a
            // delete fails.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `workorder`");
            _db.execSQL("DELETE FROM `photo`");
            _db.execSQL("DELETE FROM `historyreport`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally, so also after a failed delete: a full WAL checkpoint, then VACUUM
            // only when no transaction is still open, since SQLite refuses VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public WorkOrderDao workOrderDao() {
        // Fast path without locking; a non-null value read from the volatile field is fully built.
        if (cachedWorkOrderDao != null) {
            return cachedWorkOrderDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so threads that all saw null share one
                // WorkOrderDao_Impl.
                if(cachedWorkOrderDao == null) {
                    cachedWorkOrderDao = new WorkOrderDao_Impl(this);
                }
                return cachedWorkOrderDao;
            }
        }
    }

    @Override
    public PhotoDao photoDao() {
        // Same double-checked caching as workOrderDao, for the photo DAO.
        if (cachedPhotoDao != null) {
            return cachedPhotoDao;
        } else {
            synchronized(this) {
                if(cachedPhotoDao == null) {
                    cachedPhotoDao = new PhotoDao_Impl(this);
                }
                return cachedPhotoDao;
            }
        }
    }

    @Override
    public HistoryDao historyDao() {
        // Same pattern once more, so each database object owns exactly one HistoryDao_Impl.
        if (cachedHistoryDao != null) {
            return cachedHistoryDao;
        } else {
            synchronized(this) {
                if(cachedHistoryDao == null) {
                    cachedHistoryDao = new HistoryDao_Impl(this);
                }
                return cachedHistoryDao;
            }
        }
    }
}
