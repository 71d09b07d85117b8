package com.calroria.multitenant.api;

import com.calroria.multitenant.entity.bean.ServiceRequest;
import com.calroria.multitenant.https.HttpCallback.RequestCallback;
import com.calroria.multitenant.https.HttpCallback.ResponseListener;

/**
 * 描 述: 定损业务接口
 * <p>
 * Each call posts to the server and answers through the callback on the main thread. The json
 * arguments are JSON text.
 */
public interface MultitenantApi {

    /** 登录; success gets the user (UserBean) JSON. */
    void loginBusinessAccount(String loginInfo, RequestCallback callback);

    /** 查勘状态列表; success gets a JSON array of report states. */
    void getReportStateForBusiness(RequestCallback callback);

    /** One page (pageIndex from 1) of the account's surveys in the given state, as a JSON array. */
    void getBusinessReports(String accountId, int pageSize, int pageIndex, String state, RequestCallback callback);

    /** 按车牌搜索; json is a SearchCarMoudle, success gets a JSON array of surveys. */
    void searchBusinessReports(String json, RequestCallback callback);

    /** 发起定损: finds the account's survey of a plate (and report id, if given); an unknown plate fails with -2. */
    void submitBusinessReport(String json, RequestCallback callback);

    /** 车牌识别: image is a base64 data URI or an OcrUploadInfo JSON; success gets the plate. */
    void recognizeCarNumber(String image, RequestCallback callback);

    /** 上传截图; json is an UploadShotPic. */
    void uploadShotPics(String json, RequestCallback callback);

    /** 上传照片: uploads the JPEG file at imagePath as a car photo of the flow. */
    void uploadPhoto(String flowId, String carNumber, String imagePath, RequestCallback callback);

    /** 查询照片; success gets a JSON array of {id, thumbnail_url, original_url}. */
    void getReportPics(String flowId, RequestCallback callback);

    /** 删除照片; json is a DeletePhotoBean. */
    void removeReportPics(String json, RequestCallback callback);

    /** 照片上传完成 (提交); json is a ReportStateInfo. */
    void uploadPicFinish(String json, RequestCallback callback);

    /** 留言 */
    void leaveMessage(String flowId, String message, RequestCallback callback);

    /** 视频请求排队; success gets {requestId, userAccessToken}. */
    void postServiceRequest(ServiceRequest request, RequestCallback callback);

    /** 排队人数; json is the count, message the answering agent ({token, fullName, loginName}). */
    void getNumberInWaitingQueue(String requestId, ResponseListener listener);

    /** 结束会话 (挂断或取消排队) */
    void endSession(String requestId, String userAccessToken, RequestCallback callback);
}
