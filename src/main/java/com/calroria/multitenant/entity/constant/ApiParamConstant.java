/*
 * Keeps process-wide values in public static fields: mutable session and call state (token, user,
 * organization, phone, plate, work-order and agent values, retry count, current time and several
 * boolean flags) sits beside fixed key strings and integer codes. The mutable fields start as
 * empty strings, 0 or false, and nothing in this class sets them again, so any reader sees
 * whatever value some other code last stored.
 */
package com.calroria.multitenant.entity.constant;

public class ApiParamConstant {

    public static String token = "";

    public static String userName = "";
    public static String orgCode = "";

    public static String phoneNumber = "";
    public static String carNumberValue = ""; //车牌号
    public static String flowIdValue = ""; //工单号
    public static String agentIdValue = "";

    //重试次数
    public static int retryCount = 0;

    public static final String VIN_NUMBER = "vinno";
    public static final String EVAL_ID = "evalid";
    public static final String ESTIMATION_STATUS = "estimationstatus";
    public static final String DATE_TIME = "datetime";
    public static final String STATE = "state";

    public static final String AGENT_ID = "agentId";
    public static final String SID = "sid";
    public static final String CID = "cid";
    public static final String REPORT_ID = "reportId";
    public static final String NAME = "name";
    public static final String ORG_NAME = "orgName";
    /**
     * Differs from AGENT_ID only by the case of one letter, so the two keys name different entries
     * wherever keys are compared case-sensitively.
     */
    public static final String AGENT_ID_PARAM = "agentid";
    public static final String IS_CALL = "isCall";
    public static final String FLOW_ID = "flowid";
    public static final String CAR_NUMBER= "carnumber";
    public static final String PHONE = "phone";
    public static final String AUTHORIZATION = "Authorization";

    public static final int REQUEST_CODE_1002 = 1002;
    public static final int REQUEST_CODE_1003 = 1003;

    public static boolean isUploading = false;

    public static final String OCR_VIN = "ocr_vin";

    public static final String CUSTOMER_ID = "customerId";  //客户id
    public static final String Q_NUMBER = "qNum";//排队号

    public static String currentDateTime = ""; //当前时间

    public static boolean isCalling = false;
    public static boolean isReported = false;

    //视频定损页是否存活
    public static boolean isVideoActivityAlive = false;

    //视频定损页顶部的 logo 图片地址（与 H5 记录页同一占位域名）
    public static final String LOGO_URL = "https://web-h5.example/logo.png";

    public static final int RESULT_CODE_10000 = 10000;
    public static final int RESULT_CODE_10002 = 10002;

    /**
     * Groups three consecutive status values, 100 to 102, apart from the outer RESULT_CODE_
     * constants.
     */
    public static class ResultCode{
        public static final int STATUS_100 = 100;
        public static final int STATUS_101 = 101;
        public static final int STATUS_102 = 102;
    }
}
