/*
 * Relative endpoint path constants, all under customer/, implicitly public static final as
 * interface fields. Such relative paths resolve against a Retrofit base URL when passed as an @Url
 * argument.
 */
package com.calroria.multitenant.http.api;

public interface ApiPaths  {
    //推流
    String MIXED_STREAM = "customer/mixedStream";

    //请求通话
    String REQUEST = "customer/request";
    //取消请求
    String CANCEL_REQUEST = "customer/cancelRequest";

    //通话请求
    String TALK_REQUEST="customer/talkRequest";

    //上传图片
    String UPLOAD_IMG = "customer/uploadImg";

    //挂断
    String HANG_OFF = "customer/hangOff";

    //举报
    String REPORT = "customer/report";

    //创建mtoken
    String CREATE_MTOKEN="customer/createMtoken";

    //客服获取
    String GET_AGENT="customer/getAgent";
}
