package com.garnonia.mo.client.module.webview.business.webinterface;

/**
 * @description 中韩商访相关JS方法
 */
public interface CholCoolInterface {

    /**
     * 灯塔返回请求地址
     * @param url 前置地址
     * @param json 本地数据源
     */
    void toNativeUcar(String url, String json);

    /**
     * 跳转订单详情
     * @param orderNo 订单号
     * @param status 订单状态码
     */
    void goToUcarOrderDetail(String orderNo, String status, String appCode);

    /**
     * 获取用户地址
     * @param address
     */
    void getAddressInfo(String address, String province, String city);

    /**
     * 获取用户地址
     * @param address
     */
    void getAddressInfo(String address, String province, String city, String street, String longitude, String latitude, String javascriptMethod);

    /**
     * 酒店搜索周边
     * @param guestName 旅客姓名
     * @param address 酒店地址
     * @param longitude 经度
     * @param latitude 纬度
     */
    void hotelLocation(String guestName, String address, String longitude, String latitude);

    /**
     * 机票导航地图
     */
    void toNavigation(String longitude, String latitude, String locationName, String address);

    /**
     * 签证办理行程
     * @param appName
     * @param date
     * @param startTime
     * @param endTime
     * @param conteng
     */
    void toAgenda(String appName, String date, String startTime, String endTime, String conteng);



    /**
     * 机酒我司统一地图进入
     * @param params 原始参数
     */
    void openFCSMap(String params);

    /**
     * 机票e收银
     * @param merchantId 商户代码
     * @param orderNo 订单号
     * @param totalFee 交易金额
     * @param successCallBackFunction 交易成功回掉函数
     */
    void toEpayTicket(String merchantId, String orderNo, String totalFee, String coupon, String successCallBackFunction);

    /**
     * 酒店e收银
     * @param orderNo 订单号
     * @param totalFee 交易金额
     * @param successCallBackFunction 交易成功回掉函数
     */
    void toEpay(String orderNo, String totalFee, String successCallBackFunction, String coupon);









}
