/*
 * Constant tables for the work component screen: component kinds (title or component, own or other
 * work), UI style codes 1 to 7, sub-component type codes, component type codes and sub-module id
 * strings. Groups reuse the same values, for example TYPE_MY_WORK_TITLE and UI_TYPE_TITLE are both
 * 1, and SUB_TYPE_SDK and TYPE_GROUP are both "0". A value therefore only means something when
 * compared with constants from its own group.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

/**
 * @fileName ComponetConstans.java
 * @Description 组件类型常量
 */
public class ComponetConstans {
    
    /** 组件种类-标题 */
    public static final int TYPE_MY_WORK_TITLE = 1;
    /**
     * Titles are 1 and 2; component entries below are 3 and 4.
     */
    public static final int TYPE_OTHER_WORK_TITLE = 2;
    
    /** 组件种类-组件 */
    public static final int TYPE_MY_WORK_COMPONET = 3;
    /**
     * Own-work values are odd and other-work values are even in both pairs.
     */
    public static final int TYPE_OTHER_WORK_COMPONET = 4;
    
    /********************UI 样式*****************/
    public static final int UI_TYPE_TITLE = 1;
    /**
     * UI styles run from 1 to 7 with no gaps.
     */
    public static final int UI_TYPE_COMPONET = 2;
    public static final int UI_TYPE_HOT_CATEGORY = 3;
    public static final int UI_TYPE_INDUSTRY_SELECTION = 4;
    public static final int UI_TYPE_AD_BANNER = 5;
    public static final int UI_TYPE_AD_OFFICE = 6;
    /**
     * Highest style value, kept for the empty slot at the end.
     */
    public static final int UI_TYPE_EMPTY = 7;//最后留给空的位置用
    
    /*********************子组件类型，0表示SDK，1表示原生，2表示h5**************/
    public static final String SUB_TYPE_SDK = "0";
    /**
     * Stored as strings, so compare with equals and not ==.
     */
    public static final String SUB_TYPE_NATIVE ="1";
    public static final String SUB_TYPE_H5 ="2";
    /**********组件类型 0：组， 1：基础组件 2：其他组件****************/
    public static final String TYPE_GROUP = "0";
    /**
     * These repeat the same "0" to "2" values as the sub-component codes above.
     */
    public static final String TYPE_BASE = "1";
    public static final String TYPE_OTHER = "2";
    
    
    /***************** 子模块 id **********************/
    // 公共账号
    public static final String PUBLIC_SUBUNIT_ID = "PUBLIC_ACCOUNT";
    // 工作动态
    public static final String GWGG_SUBUIT_ID = "GWGG";
    // 协同办公
    public static final String EOA_SUBUIT_ID = "EOA";
    // 内部通讯录
    public static final String TEMP_STAFF = "TEMP_STAFF";
    // 视频会议
    public static final String VIDEO_MEETING = "VIDEO_MEETING";
    // 人才招聘
    public static final String PS_SUBUIT_ID = "PS";

    //港险国际
    public static final String PAFC_SUBUNIT_ID = "PAFC";
    //客户画像
    public static final String PACH_SUBUNIT_ID = "PACH";
    // 园区办公
    public static final String YQBRN_SUBUNIT_ID = "YQBRN";
    //供销存
    public static final String CK_SUBUIT_ID = "CK";
    //讯问平台
    public static final String DHHY_SUBUIT_ID = "DHHY";
    //钉钉密码
    public static final String DTMM_SUBUIT_ID = "DTMM";
    // F2F面试
    public static final String FACE_SIGN_IN_ID = "YDDK";
    // 工作直通车
    public static final String ZZTJ_MOBILE_SUBUNIT_ID = "zztj-mobile";
    //预警管理
    public static final String YJ_SUBUIT_ID = "YJGL";
    //控制会议
    public static final String KZHY_SUBUIT_ID = "ZSHY";
    //视频会议
    public static final String SPHY_SUBUIT_ID = "SPHY";
    //-----------------------------------END-----------------------------------
    
    //红包口令
    public static final String PUBLIC_PASSWORD_REDPAKET_ID="PW_REDPACKET";
    //吐槽意见
    public static final String YYZS_SUBUNIT_ID = "YYZS";
    
    //平安云学院
    public static final String PADT_SUBUIT_ID = "PADT";
    //活动专区
    public static final String HDZQ_SUBUIT_ID = "HDQ";
    //乐友转发
    public static final String ADLT_SUBUNIT_ID = "ADLT";
    //云信
    public static final String CSMS_SUBUNIT_ID = "YZ";
    //彩票-苹果
    public static final String TYPE_LOTTER_SUBUIT_ID = "LOTTER";
    //直播id
    public static final String TYPE_LIVE_ID = "TYPE_LIVE";
    // 幸福云学堂
    public static final String HYYD_SUBUIT_ID = "HYYD"; 
    //舜华保盈
    public static final String SDB_AMS="SDB_AMS";
}
