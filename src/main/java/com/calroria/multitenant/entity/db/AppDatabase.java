/*
 * Declares a Room database of work orders, photos and history reports and wraps its three DAOs in
 * callback methods. getInstance lazily builds one shared instance, and every helper method reaches
 * the DAOs through that static instance rather than through this, so getInstance must have run
 * before any helper is called. Write helpers wrap a DAO call in an RxJava Completable run on the
 * io scheduler and report completion, or the exception message, to a DbCallback or HistoryCallback
 * on the Android main thread. Read helpers subscribe to the stream the DAO returns with the same
 * threading and hand each result to the callback.
 */
package com.calroria.multitenant.entity.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.calroria.multitenant.entity.db.converter.Converters;
import com.calroria.multitenant.entity.db.dao.HistoryDao;
import com.calroria.multitenant.entity.db.dao.PhotoDao;
import com.calroria.multitenant.entity.db.dao.WorkOrderDao;
import com.calroria.multitenant.entity.db.entity.HistoryReportEntity;
import com.calroria.multitenant.entity.db.entity.PhotoEntity;
import com.calroria.multitenant.entity.db.entity.WorkOrderEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * The three listed entities become the workorder, photo and historyreport tables; raising version
 * without adding a migration triggers the destructive fallback set in buildDatabase.
 */
@Database(entities = {WorkOrderEntity.class, PhotoEntity.class, HistoryReportEntity.class}, version = 2)
@TypeConverters({Converters.class})
public abstract class AppDatabase extends RoomDatabase {

    // Name of the database file on the device; changing it makes Room open a new, empty file
    // instead of the existing one.
    @VisibleForTesting
    public static final String DATABASE_NAME = "txt-multitenant-db";

    // volatile so that a thread taking the unlocked null check in getInstance sees a fully built
    // database; all helper methods below read this field directly.
    public static volatile AppDatabase instance;

    // Double-checked lazy singleton: the first call builds the database from its context under the
    // class lock, and later calls return the same object and ignore their context argument.
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                // Checked again inside the lock because two threads may both have seen null above;
                // without it each would build its own database.
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    @NonNull
    private static AppDatabase buildDatabase(Context context) {
        // fallbackToDestructiveMigration makes Room drop and recreate all tables, losing their
        // rows, when the file's stored version has no registered migration path to version 2.
        return Room.databaseBuilder(context, AppDatabase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();
    }

    // Room supplies these; in AppDatabase_Impl each is created once per database object and then
    // cached.
    public abstract WorkOrderDao workOrderDao();

    public abstract PhotoDao photoDao();

    public abstract HistoryDao historyDao();


    /**
     * 定义数据库版本更新规则
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
        }
    };

    //以下采用RxJava来实现调用效果

    /**
     * 插入一个工单
     */
    public void insertWorkOrder(DbCallback callback, WorkOrderEntity data) {
        // fromAction defers the insert until subscribe; subscribeOn(io) runs it off the main
        // thread and observeOn(mainThread) delivers onComplete or onError on the main thread.
        // workorder.flowId has a unique index, so inserting an existing flowId either errors into
        // onFailed or is resolved by the DAO's conflict strategy.
        io.reactivex.Completable
                .fromAction(() -> instance.workOrderDao().insert(data))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // insertWorkOrder and deleteWorkOrderByFlowId both end here, so the
                        // callback alone cannot tell which change finished.
                        callback.onWorkOrderChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message is forwarded, and Throwable.getMessage can return null,
                        // so the callback may receive a null string.
                        callback.onFailed(e.getMessage());
                    }
                });
    }

    /**
     * 插入多个工单
     */
    public void insertWorkOrders(DbCallback callback, WorkOrderEntity... data) {
        // The whole varargs array goes to one insertAll call; success is reported as
        // onWorkOrdersInserted rather than onWorkOrderChanged, and the unique flowId rule applies
        // to each element.
        io.reactivex.Completable
                .fromAction(() -> instance.workOrderDao().insertAll(data))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        callback.onWorkOrdersInserted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(e.getMessage());
                    }
                });
    }

    /**
     * 根据工单id(flowId)查询数据库上是否存在该工单
     */
    public void getWorkOrderByFlowId(DbCallback callback, String flowId) {
        // The DAO call only builds the query stream; subscribeOn(io) runs the query on the io
        // scheduler and observeOn(mainThread) delivers results on the main thread, whatever order
        // the two operators are written in.
        instance.workOrderDao().findByFlowId(flowId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<WorkOrderEntity>() {
                    @Override
                    public void accept(WorkOrderEntity workoderEntity) throws Exception {
                        // Called for each value the DAO stream emits, on the main thread.
                        callback.onWorkOrderLoaded(workoderEntity);
                    }
                });
    }

    /**
     * 根据账号信息获取该账号下的所有工单
     */
    public void getWorkOrdersByUserName(DbCallback callback, String username) {
        // Same threading as getWorkOrderByFlowId; each list the stream emits is passed whole to
        // onWorkOrdersLoaded.
        instance.workOrderDao().findByUserName(username)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<List<WorkOrderEntity>>() {
                    @Override
                    public void accept(List<WorkOrderEntity> workoderEntities) throws Exception {
                        callback.onWorkOrdersLoaded(workoderEntities);
                    }
                });
    }

    /**
     * 根据工单id(flowId),删除数据库表中的此条工单
     */
    public void deleteWorkOrderByFlowId(DbCallback callback, String flowId) {
        // Removes only the workorder row: the schema has no foreign keys, so photos under the same
        // flowId stay until deletePhotosByFlowId is called. Success shares onWorkOrderChanged with
        // insertWorkOrder.
        io.reactivex.Completable
                .fromAction(() -> instance.workOrderDao().deleteByFlowId(flowId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        callback.onWorkOrderChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(e.getMessage());
                    }
                });
    }

    /**
     * 插入多张照片
     */
    public void insertPhotos(DbCallback callback, PhotoEntity... photos) {
        // All photos go in as one insertAll call on the io scheduler; success arrives as
        // onPhotosInserted on the main thread.
        io.reactivex.Completable
                .fromAction(() -> instance.photoDao().insertAll(photos))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        callback.onPhotosInserted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(e.getMessage());
                    }
                });
    }

    /**
     * 获取工单id(flowId)下的所有图片
     */
    public void getPhotosByFlowId(DbCallback callback, String flowId) {
        // photo_flowId is indexed but not unique, so one flowId can match many photos.
        instance.photoDao().findByFlowId(flowId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<List<PhotoEntity>>() {
                    @Override
                    public void accept(List<PhotoEntity> data) throws Exception {
                        callback.onPhotosLoaded(data);
                    }
                });
    }

    public void getPhotosBySystemTime(DbCallback callback, String systemTime) {
        // Also ends in onPhotosLoaded, like the flowId, user and all-photos reads, so a callback
        // serving several of these reads at once cannot tell which query a list came from.
        instance.photoDao().findBySystemTime(systemTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<List<PhotoEntity>>() {
                    @Override
                    public void accept(List<PhotoEntity> data) throws Exception {
                        callback.onPhotosLoaded(data);
                    }
                });
    }

    /**
     * 获取用户的图片，最新的在前
     */
    public void getPhotosByUserName(DbCallback callback, String userName) {
        // callback::onPhotosLoaded is the same single-consumer subscription as the anonymous
        // Consumers above; any ordering comes from the DAO query.
        instance.photoDao().findByUserName(userName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(callback::onPhotosLoaded);
    }

    /**
     * 获取数据库中的所有图片
     */
    public void getAllPhotos(DbCallback callback) {
        // Reads every photo row regardless of user or work order, with the same io-to-main-thread
        // handoff.
        instance.photoDao().getAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<List<PhotoEntity>>() {
                    @Override
                    public void accept(List<PhotoEntity> data) throws Exception {
                        callback.onPhotosLoaded(data);
                    }
                });
    }

    /**
     * 删除数据库上某一个工单id(flowId)下的所有图片
     */
    public void deletePhotosByFlowId(DbCallback callback, String flowId) {
        // Only photo rows are removed; the matching workorder row stays until
        // deleteWorkOrderByFlowId runs.
        io.reactivex.Completable
                .fromAction(() -> instance.photoDao().deleteByFlowId(flowId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        callback.onPhotosDeleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(e.getMessage());
                    }
                });
    }

    /**
     * 根据拍摄时间(systemTime)删除数据库上的一张图片
     */
    public void deletePhotoBySystemTime(DbCallback callback, String systemTime) {
        // Lambda form of the same Completable pattern: the two-argument subscribe sends completion
        // to onPhotosDeleted and any error's message to onFailed. photo_systemTime is not unique,
        // so more than one row can carry the given value.
        io.reactivex.Completable
                .fromAction(() -> instance.photoDao().deleteBySystemTime(systemTime))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onPhotosDeleted, e -> callback.onFailed(e.getMessage()));
    }

    /**
     * 更新工单id(flowId)下图片的上传状态
     */
    public void updatePhotoStatus(DbCallback callback, int status, String flowId) {
        // The block-bodied lambda wraps one DAO update; status is passed as an int while the
        // photo_status column is declared TEXT in the schema.
        io.reactivex.Completable
                .fromAction(() -> {
                    instance.photoDao().updateStatus(status, flowId);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // Reported on the main thread after the update has run on the io
                        // scheduler.
                        callback.onPhotoStatusUpdated();
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(e.getMessage());
                    }
                });
    }

    /**
     * 获取全部的历史报告
     */
    public void getAllHistoryReports(HistoryCallback callback) {
        // Uses HistoryCallback instead of DbCallback, with the same io-to-main-thread read
        // pattern.
        instance.historyDao().getAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<List<HistoryReportEntity>>() {
                    @Override
                    public void accept(List<HistoryReportEntity> reportEntities) throws Exception {
                        callback.onHistoryReportsLoaded(reportEntities);
                    }
                });
    }

    /**
     * 插入历史定损报告
     */
    public void insertHistoryReports(HistoryCallback callback, HistoryReportEntity... reports) {
        // historydiscipline carries a unique index, so inserting a report whose value is already
        // stored either fails into onFailed or is resolved by HistoryDao's conflict strategy.
        io.reactivex.Completable
                .fromAction(() -> instance.historyDao().insertAll(reports))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.CompletableObserver() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        callback.onHistoryReportsInserted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(e.getMessage());
                    }
                });
    }
}
