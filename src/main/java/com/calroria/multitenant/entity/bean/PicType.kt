package com.calroria.multitenant.entity.bean

/**
 * 上传照片的类别，type 为发给服务端的值。
 */
enum class PicType(val type: String) {
    /** 车辆照片 */
    CARPICS("carPics"),
    /** 身份证正面 */
    IDFRONT("idFront"),
    /** 身份证反面 */
    IDREVERT("idRevert"),
    /** 驾驶证主页 */
    DRIVERMAIN("driverMain"),
    /** 驾驶证副页 */
    DRIVERSIDE("driverSide"),
    /** 行驶证主页 */
    DRIVINGMAIN("drivingMain"),
    /** 行驶证副页 */
    DRIVINGSIDE("drivingSide"),
    /** 银行卡 */
    BANKCARDPICS("bankCardPics"),
    /** 其他证件 */
    OTHERCARDPICS("otherCardPics")
}
