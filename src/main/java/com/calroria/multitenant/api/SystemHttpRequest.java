package com.calroria.multitenant.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.calroria.multitenant.entity.bean.ServiceRequest;
import com.calroria.multitenant.http.Exception.ApiErrorFactory;
import com.calroria.multitenant.http.Exception.ApiException;
import com.calroria.multitenant.http.custom.RequestManager;
import com.calroria.multitenant.https.HttpCallback.RequestCallback;
import com.calroria.multitenant.https.HttpCallback.ResponseListener;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 描 述: MultitenantApi的HTTP实现
 * <p>
 * Every call is a JSON POST to the path of its name on the server that AppConfig names, through
 * RequestManager's ApiService. The reply is the envelope {statusCode, response, message} or
 * {statusCode, error: {errorInfo, errorCode}}. Callbacks run on the main thread.
 */
public class SystemHttpRequest implements MultitenantApi {

    private static final int STATUS_OK = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Result of uploadLogFile.
     */
    public interface UploadListener {
        void onSuccess();

        void onError(String errorMessage);
    }

    @Override
    public void loginBusinessAccount(String loginInfo, RequestCallback callback) {
        post("loginBusinessAccount", () -> new JSONObject(loginInfo), callback);
    }

    @Override
    public void getReportStateForBusiness(RequestCallback callback) {
        post("getReportStateForBusiness", JSONObject::new, callback);
    }

    @Override
    public void getBusinessReports(String accountId, int pageSize, int pageIndex, String state, RequestCallback callback) {
        post("getBusinessReports", () -> new JSONObject()
                .put("accountId", accountId)
                .put("pageSize", pageSize)
                .put("pageIndex", pageIndex)
                .put("state", state), callback);
    }

    @Override
    public void searchBusinessReports(String json, RequestCallback callback) {
        post("searchBusinessReports", () -> new JSONObject(json), callback);
    }

    @Override
    public void submitBusinessReport(String json, RequestCallback callback) {
        post("submitBusinessReport", () -> new JSONObject(json), callback);
    }

    /**
     * The image comes either as OcrUploadInfo JSON, which is sent as it is, or as a bare data
     * URI, which is sent as {"image": uri}.
     */
    @Override
    public void recognizeCarNumber(String image, RequestCallback callback) {
        post("recognizeCarNumber", () -> image.trim().startsWith("{")
                ? new JSONObject(image) : new JSONObject().put("image", image), callback);
    }

    @Override
    public void uploadShotPics(String json, RequestCallback callback) {
        post("uploadShotPics", () -> new JSONObject(json), callback);
    }

    /**
     * Sent like a screenshot of type carPics, with the file read on the worker thread.
     */
    @Override
    public void uploadPhoto(String flowId, String carNumber, String imagePath, RequestCallback callback) {
        post("uploadShotPics", () -> new JSONObject()
                .put("flowId", flowId)
                .put("carNumber", carNumber)
                .put("picType", "carPics")
                .put("image", "data:image/jpeg;base64,"
                        + Base64.encodeToString(read(new FileInputStream(new File(imagePath))), Base64.NO_WRAP)), callback);
    }

    @Override
    public void getReportPics(String flowId, RequestCallback callback) {
        post("getReportPics", () -> new JSONObject().put("flowId", flowId), callback);
    }

    @Override
    public void removeReportPics(String json, RequestCallback callback) {
        post("removeReportPics", () -> new JSONObject(json), callback);
    }

    @Override
    public void uploadPicFinish(String json, RequestCallback callback) {
        post("uploadPicFinish", () -> new JSONObject(json), callback);
    }

    @Override
    public void leaveMessage(String flowId, String message, RequestCallback callback) {
        post("leaveMessage", () -> new JSONObject().put("flowId", flowId).put("message", message), callback);
    }

    @Override
    public void postServiceRequest(ServiceRequest request, RequestCallback callback) {
        post("postServiceRequest", () -> new JSONObject(new Gson().toJson(request)), callback);
    }

    @Override
    public void getNumberInWaitingQueue(String requestId, ResponseListener listener) {
        request("getNumberInWaitingQueue", () -> new JSONObject().put("requestId", requestId), new Reply() {
            @Override
            void onSuccess(JSONObject o) {
                listener.onSuccess(text(o.opt("response")), text(o.opt("message")));
            }

            @Override
            void onFailure(String err, int code) {
                listener.onFailure(err, code);
            }
        });
    }

    @Override
    public void endSession(String requestId, String userAccessToken, RequestCallback callback) {
        post("endSession", () -> new JSONObject()
                .put("requestId", requestId)
                .put("userAccessToken", userAccessToken), callback);
    }

    /**
     * Uploads the app's log (a logcat dump of this process) as the multipart part "file".
     */
    public void uploadLogFile(UploadListener listener) {
        Observable.fromCallable(() -> {
            byte[] log = read(Runtime.getRuntime().exec(new String[]{"logcat", "-d"}).getInputStream());
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", "log.txt", RequestBody.create(MediaType.parse("text/plain"), log))
                    .build();
            return RequestManager.getInstance().getApiService().uploadMultipart("uploadLogFile", body).execute();
        }).subscribeOn(Schedulers.io()).subscribe(response -> handler.post(() -> {
            if (response.isSuccessful()) {
                listener.onSuccess();
            } else {
                listener.onError(response.message());
            }
        }), e -> handler.post(() -> listener.onError(ApiErrorFactory.create(e).getDisplayMessage())));
    }

    /**
     * Posts the body that the callable builds and hands the payload, or the failure, to the
     * callback.
     */
    private void post(String path, Callable<JSONObject> body, RequestCallback callback) {
        request(path, body, new Reply() {
            @Override
            void onSuccess(JSONObject o) {
                callback.onSuccess(text(o.opt("response")));
            }

            @Override
            void onFailure(String err, int code) {
                callback.onFailure(err, code);
            }
        });
    }

    /**
     * Builds the body and posts it on a worker thread, then reads the envelope and calls the
     * reply on the main thread: statusCode 200 is a success, any other an error with
     * error.errorInfo and error.errorCode; a failed request gets ApiErrorFactory's message and
     * code.
     */
    private void request(String path, Callable<JSONObject> body, Reply reply) {
        Observable.fromCallable(body)
                .flatMap(json -> RequestManager.getInstance().getApiService().postJson(path, json))
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = ApiErrorFactory.create(e);
                        handler.post(() -> reply.onFailure(exception.getDisplayMessage(), exception.getCode()));
                    }

                    @Override
                    public void onNext(JSONObject o) {
                        if (o == null) {
                            onError(new JSONException("not a JSON object"));
                        } else if (o.optInt("statusCode") == STATUS_OK) {
                            handler.post(() -> reply.onSuccess(o));
                        } else {
                            JSONObject error = o.optJSONObject("error");
                            String errorInfo = error == null ? "" : error.optString("errorInfo");
                            int errorCode = error == null ? o.optInt("statusCode") : error.optInt("errorCode", o.optInt("statusCode"));
                            handler.post(() -> reply.onFailure(errorInfo, errorCode));
                        }
                    }
                });
    }

    /** A payload as text: a string as it is, "" for none, anything else as JSON text. */
    private static String text(Object value) {
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** What a request hands back, on the main thread. */
    private abstract static class Reply {
        abstract void onSuccess(JSONObject envelope);

        abstract void onFailure(String err, int code);
    }
}
