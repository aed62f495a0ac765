/*
 * Collects the web page addresses that the app's web views open. Most are built by joining
 * environment-dependent hosts from MoEnvironment with fixed paths. Two lists hold the local file
 * URLs that WebViewTools.isFileWhiteList checks against. Every constant is computed once when the
 * class loads, in declaration order, so appContext must come first because later fields read it.
 * Only getPhoneNumber and getCaikuUrl read the current user again on each call.
 */
package com.garnonia.mo.client.module.webview.utils;

import android.app.Activity;
import android.content.Context;

import com.garnonia.mo.client.app.MoEnvironment;
import com.pingan.core.im.AppGlobal;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 存放h5地址
 */
public class UrlTools {
    /**
     * Read during class loading by the HR, EOA and file-path constants below. It is declared above
     * them because static fields initialise top to bottom, and a later position would leave it
     * null when they read it.
     */
    public static Context appContext = AppGlobal.getInstance().getApplicationContext();

    /**
     * Returns an empty string when no user information is available, so URLs built from it end
     * with a bare phoneNumber= in that case.
     */
    public static String getPhoneNumber() {
        FriendsContact friendsContact = PMDataManager.getInstance().getUserInformation();
        if (friendsContact == null) {
            return "";
        }
        return friendsContact.getMobilePhone();
    }

    //进入财库的URL
    public static String getCaikuUrl(){
        FriendsContact friendsContact = PMDataManager.getInstance().getUserInformation();
        String phoneNumber = "";
        if (friendsContact != null) {
            phoneNumber = friendsContact.getMobilePhone();
        }
        return "/fcs/pamo/epay.html?phoneNumber="+ phoneNumber ;
    }

    /**
     * These are exact addresses for isFileWhiteList's list.contains test, so the same page with an
     * added query or fragment no longer matches.
     */
    public static List<String> getLocalUrlLst(Activity activity) {
        List<String> list = new ArrayList<>();
        list.add(SEAL);
        list.add(ZZ);
        list.add(YDDK);
        list.add(SALARY);
        list.add(ATTENDENCE);
        list.add(PERFORMANCE);
        list.add(EOA);
        return list;
    }

    /**
     * These are prefixes rather than exact addresses: isFileWhiteList accepts any URL that starts
     * with one of them, so the login page may carry parameters.
     */
    public static List<String> getLocalUrlWithoutParam() {
        List<String> list = new ArrayList<>();
        list.add(CAIKU_PRE);
        return list;
    }


    /**
     * The phone number is captured once at class load. If no user was loaded then, it stays empty
     * for the life of the process.
     */
    public static final String CAIKU = MoEnvironment.getInstance().getAsset() + "/fcs/pamo/loginIndex.html"+"?phoneNumber="+getPhoneNumber();

    public static final String CAIKU_PRE= MoEnvironment.getInstance().getAsset() + "/fcs/pamo/loginIndex.html";

    public static final String ePay = MoEnvironment.getInstance().getCaikuHost() + "/fcs/pamo/epay.html"+"?phoneNumber="+getPhoneNumber();

    /**
     * Chooses the test or live wallet page once, from the environment at class load.
     */
    public static final String ePayRN = MoEnvironment.getInstance().isStg()?
            "http://wallet-test.example/operate/modular/#/?fileNum=1107":
            "https://wallet.example/operate/modular/#/?fileNum=1002&embed=0&sceneMode=omp&yqbrn=RNC0000103&isSupportRN=true&mcId=YOUR_MERCHANT_ID";
    /**
     * 员工特权
     */
    public static final String STAFF_SPECIAL = MoEnvironment.getInstance().isStg()? "http://h5-test.portal.example/peimcnl/financialArea/index.html" : "http://h5.portal.example:8080/peimcnl/financialArea/index.html";

    /**
     * 考勤
     */
    public static final String ATTENDENCE = MoEnvironment.getInstance().getHrSchemas(appContext)
            + "/mobile/pamo/mobile/kaoqin/kaoqin.html";
    /**
     * 薪资
     */
    public static final String SALARY  = MoEnvironment.getInstance()
            .getHrSchemas(appContext)
            + "/mobile/pamo/mobile/mysalary/gzd-chaxun.html";
    /**
     * 绩效
     */
    public static final String PERFORMANCE = MoEnvironment.getInstance().getHrSchemas(appContext)
            + "/mobile/pamo/mobile/kpi/kpi-index.html";
    /**
     * 电子签章
     */
    public static final String SEAL = MoEnvironment.getInstance().getAsset()
            + "/csms_mob/index.html";

    /**
     * 账户解锁
     */
    public static final String UNLOCK_ACCOUNT = MoEnvironment.getInstance().getAccountUnlockEnv() + "/HM_ISS/umreset.screen";

    /**
     * 蜘蛛
     */
    public static final String ZHIZHU = MoEnvironment.getInstance().getZhizhuSchemas() + "/zhizhu/index.html";

    /**
     * EOA
     */
    public static final String EOA = MoEnvironment.getInstance().getEoaSchemas(appContext) + "/eoa/indexformeoa.html";

    /**
     * Unlike the constants around it, this address is the same in every environment.
     */
    public static final String LIFT_GUIDE = "http://h5.portal.example:8080/peimcnl/pafc_lift_guide/index.html";

    /*移动打卡*/
    public static final String YDDK = "file://" + appContext.getFilesDir() + "/zztj-mobile/html/punchCard/punchCard.html" ;

    /**
     * The test or live host is chosen at class load, and the query is identical in both.
     */
    public static final String PACH = MoEnvironment.getInstance().isStg()? "http://news-test.portal.example:10080/HMP/history.do?fromUser=10114":
                    "http://news.portal.example:10080/HMP/history.do?fromUser=10114";


    /**
     * Absolute file URL under the app's private files directory. The web view must load exactly
     * this string for the exact match in isFileWhiteList to succeed.
     */
    public static final String ZZ = "file://" + appContext.getFilesDir() + "/zztj-mobile/html/hrHome/hrHome.html";


}
