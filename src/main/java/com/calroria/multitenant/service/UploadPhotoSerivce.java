/*
 * Runs one upload pass at a time as a started service, driven by chained database and HTTP
 * callbacks instead of a loop. uploadNext picks a photo, upload marks its flow, send posts it, and
 * onUploaded or onUploadFailed records the outcome before calling uploadNext again. The static
 * isUploading flag in ApiParamConstant marks a pass in progress and is cleared by finishRun or
 * onDestroy. The tried and failedFlows sets last one pass and are cleared when a new pass starts.
 */
package com.calroria.multitenant.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calroria.library.base.SystemManager;
import com.calroria.multitenant.api.MultitenantApi;
import com.calroria.multitenant.entity.AbstractDbCallback;
import com.calroria.multitenant.entity.bean.MessageEvent;
import com.calroria.multitenant.entity.bean.UploadStatusEvent;
import com.calroria.multitenant.entity.bean.UserRequestMoudle;
import com.calroria.multitenant.entity.constant.ApiParamConstant;
import com.calroria.multitenant.entity.db.AppDatabase;
import com.calroria.multitenant.entity.db.DbRecords;
import com.calroria.multitenant.entity.db.entity.PhotoEntity;
import com.calroria.multitenant.https.HttpCallback;
import com.calroria.multitenant.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 照片上传服务：把当前登录账号在照片表里的照片逐张上传。
 * <p>
 * 上传前把该照片所在工单的照片记为上传中（2），失败记为上传失败（0）；服务器收到的照片从表中删除，
 * 工单的最后一张照片删除后连同工单一起删除。每张照片结束发一个 MessageEvent，一轮结束发一个
 * UploadStatusEvent 并停止服务。所有步骤都在主线程上依次回调，同一时间只传一张。
 */
public class UploadPhotoSerivce extends Service {

    /**
     * Passed to updatePhotoStatus for all photos of a flow; they match the "0" and "2" codes
     * listed for PhotoEntity's status.
     */
    private static final int STATUS_FAILED = 0;
    private static final int STATUS_UPLOADING = 2;

    /**
     * True from onCreate to onDestroy, whether or not a pass is under way.
     */
    private static boolean running = false;

    /** Photo ids already tried in this run, so a failed photo is not tried again until the next run. */
    private final Set<Integer> tried = new HashSet<>();

    /** Flows with a failed photo in this run; their photos keep the failed mark. */
    private final Set<String> failedFlows = new HashSet<>();

    /**
     * Login name read when a pass starts; only photos with this userName are uploaded.
     */
    private String userName;

    /**
     * 是否正在上传照片
     */
    public static boolean isUploading() {
        return ApiParamConstant.isUploading;
    }

    /**
     * 上传服务是否在运行
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * 重新上传：启动服务，上传表中剩余（含上次失败）的照片。正在上传时不另起一轮。
     */
    public static void retry(Context context) {
        // Starting a service that is already running only calls onStartCommand again, which does
        // nothing while isUploading is set.
        context.startService(new Intent(context, UploadPhotoSerivce.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start during a run needs nothing more: each step reads the table again, so photos
        // added meanwhile are picked up by the running loop.
        if (!ApiParamConstant.isUploading) {
            ApiParamConstant.isUploading = true;
            // Clearing both sets lets photos that failed in the previous pass be tried again.
            tried.clear();
            failedFlows.clear();
            UserRequestMoudle user = PreferenceUtils.getUserRequestData();
            // With no saved user, userName is null; equals(null) is false for every photo, so
            // uploadNext finds nothing and the pass ends at once with a success event.
            userName = user == null ? null : user.getLoginName();
            uploadNext();
        }
        // If the process is killed, the service is not restarted; the photos stay in the table for
        // the next start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Clears the flag even when the service stops mid-pass, so a later start begins a new
        // pass.
        ApiParamConstant.isUploading = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Uploads the user's oldest photo not yet tried in this run, or ends the run when none is left.
     */
    private void uploadNext() {
        AppDatabase.getInstance(getApplicationContext()).getAllPhotos(new AbstractDbCallback() {
            @Override
            public void onPhotosLoaded(List<? extends DbRecords.PhotoPathBean> photos) {
                for (DbRecords.PhotoPathBean photo : photos) {
                    PhotoEntity entity = (PhotoEntity) photo;
                    // tried.add returns false for an id already in the set, so each photo is
                    // attempted at most once per pass, in list order. For example, with ids 3 and
                    // 5 for this user, the first call picks 3, the next picks 5, and the third
                    // finds both tried and ends the pass.
                    if (entity.getUserName().equals(userName) && tried.add(entity.getId())) {
                        upload(entity);
                        return;
                    }
                }
                finishRun();
            }
        });
    }

    private void upload(PhotoEntity photo) {
        // A flow that has already failed in this pass is not set back to uploading, so its photos
        // keep the failed mark while they are sent.
        if (failedFlows.contains(photo.getFlowId())) {
            send(photo);
            return;
        }
        AppDatabase.getInstance(getApplicationContext()).updatePhotoStatus(new AbstractDbCallback() {
            @Override
            public void onPhotoStatusUpdated() {
                send(photo);
            }

            @Override
            public void onFailed(String err) {
                // A failed status update does not stop the upload; the photo is sent anyway.
                send(photo);
            }
        }, STATUS_UPLOADING, photo.getFlowId());
    }

    private void send(PhotoEntity photo) {
        SystemManager.getInstance().getSystem(MultitenantApi.class).uploadPhoto(photo.getFlowId(),
                photo.getCarNumber(), photo.getPath(), new HttpCallback.RequestCallback() {
                    @Override
                    public void onSuccess(String json) {
                        onUploaded(photo);
                    }

                    @Override
                    public void onFailure(String err, int code) {
                        onUploadFailed(photo);
                    }
                });
    }

    /**
     * The server has the photo: it leaves the table, and its work order too once the flow has no
     * photo left.
     */
    private void onUploaded(PhotoEntity photo) {
        AppDatabase database = AppDatabase.getInstance(getApplicationContext());
        // If the delete fails, no MessageEvent is posted, and the photo, already in tried, stays
        // in the table until the next pass.
        database.deletePhotoBySystemTime(new AbstractDbCallback() {
            @Override
            public void onPhotosDeleted() {
                EventBus.getDefault().post(new MessageEvent(true));
                database.getPhotosByFlowId(new AbstractDbCallback() {
                    @Override
                    public void onPhotosLoaded(List<? extends DbRecords.PhotoPathBean> photos) {
                        // An empty list means this was the flow's last photo, so its work order is
                        // deleted too; either way the pass moves on.
                        if (photos.isEmpty()) {
                            database.deleteWorkOrderByFlowId(new AbstractDbCallback() {
                                @Override
                                public void onWorkOrderChanged() {
                                    uploadNext();
                                }

                                @Override
                                public void onFailed(String err) {
                                    uploadNext();
                                }
                            }, photo.getFlowId());
                        } else {
                            uploadNext();
                        }
                    }
                }, photo.getFlowId());
            }

            @Override
            public void onFailed(String err) {
                uploadNext();
            }
        }, photo.getSystemTime());
    }

    private void onUploadFailed(PhotoEntity photo) {
        // Added before the status update so later photos of this flow skip the uploading mark and
        // finishRun reports failure.
        failedFlows.add(photo.getFlowId());
        AppDatabase.getInstance(getApplicationContext()).updatePhotoStatus(new AbstractDbCallback() {
            @Override
            public void onPhotoStatusUpdated() {
                EventBus.getDefault().post(new MessageEvent(false));
                uploadNext();
            }

            @Override
            public void onFailed(String err) {
                EventBus.getDefault().post(new MessageEvent(false));
                uploadNext();
            }
        }, STATUS_FAILED, photo.getFlowId());
    }

    private void finishRun() {
        ApiParamConstant.isUploading = false;
        // True only when no photo failed during the pass.
        EventBus.getDefault().post(new UploadStatusEvent(failedFlows.isEmpty()));
        // stopSelf leads to onDestroy, which clears running.
        stopSelf();
    }
}
