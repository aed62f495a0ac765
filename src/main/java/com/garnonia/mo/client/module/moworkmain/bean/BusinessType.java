/*
 * Singleton that builds help-desk page addresses: getBusinessHost returns a fixed host, and
 * getBusinessUrl returns a fixed path with the business type and client IM number appended as
 * query parameters. Callers combine the host and the path themselves. The string constants above
 * are business type codes for that parameter.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

/**
 * @Description: 我想吐槽和意见反馈
 */
public class BusinessType {

    //我想吐槽
    public static final String HAPPYPINGAN_FCS = "HAPPYPINGAN_FCS";

    //意见反馈
    public static final String HAPPYPINGAN_OAS = "HAPPYPINGAN_OAS";

    //通讯录更新
    public static final String HAPPYPINGAN_ADDRBK = "HAPPYPINGAN_ADDRBK";

    //EOA简化版
    public static final String HAPPYPINGAN_EOA = "HAPPYPINGAN_EOA";

    //假勤本地化
    public static final String HAPPYPINGAN_HREAV = "HAPPYPINGAN_HREAV";

    //薪资
    public static final String HAPPYPINGAN_SALARY = "HAPPYPINGAN_SALARY";

    //平安云学院
    public static final String HAPPYPINGAN_PADT = "HAPPYPINGAN_PADT";

    //AMS手机更新接口
    public static final String HAPPYPINGAN_HRMS = "HAPPYPINGAN_HRMS";


    /**
     * Holds only scheme, host and port; the path comes from getBusinessUrl.
     */
    private static final String HOST = "http://helpdesk.example:82";
    //正式地址
    private static final String PARAM_URL = "/HelpDesk/HelpDesk/index.html?weAppNo=HAPPYPINGAN_09";

    /**
     * Created eagerly at class load and never replaced.
     */
    private static final BusinessType instance = new BusinessType();


    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private BusinessType() {
    }

    public static BusinessType getInstance() {
        return instance;
    }

    public String getBusinessHost() {
        return HOST;
    }

    public String getBusinessUrl(String businessType, String clientImNo) {
        String url = PARAM_URL;
        // The base path already has a query string, so the new parameters start with &; for
        // example, type X and number 42 add &businessType=X&clientImNo=42. Values are joined as
        // given, and a null becomes the text null.
        url += "&businessType=" + businessType + "&clientImNo=" + clientImNo;
        return url;
    }

}
