package com.garnonia.mo.client.module.webview.plugin;

/**
 * @description 内部统一功能对外的模块
 */
public interface CommonInterface {

    /**
     * @return void
     * @Description: 更新title
     */
    void changeTitle(String title);

    /**
     * @return void
     * @Description: 返回首页
     */

     void backToHome();

    /**
     * 获取设备号
     *
     * @param javascriptCallback
     */
     void getDeviceInfo(String javascriptCallback);

    /**
     * @return
     * @Description: 根据对应的javascript方法名称 搜索到对应的json
     * 字符串
     */
    String getJavascriptCallback();

    /**
     * call---phone
     */
     void CallPhone(String phoneNumber);

    /**
     * 添加联系人
     */
     void AddContact(String name, String mobile);

    /**
     * 点击后退arrow
     */
    void goBackWorkPlace();

    /**
     * 获取输入的url 便于于判断（例如判断当前是否是同一个地址的url）
     */
     void lastLoadURL(String url);

    /**
     * 获取自己所在的phone
     *
     * @param javascriptCallback
     */
     void getPhoneNumber(String javascriptCallback);

    /**
     * @param javascriptCallback 获取对应的图片
     */
     void getPhoto(String javascriptCallback);

    /**
     * hide loading interface
     */

     void loadFinish();

    /**
     * 调取拍照方法
     *
     * @param javascriptCallback
     */
     void getPhotos(String javascriptCallback);

    /**
     * @param title
     * @param left_string
     * @param right
     * @param javascriptCallback
     * @Description: 根据对应的传入字符设置当前webview的信息
     */
     void setHomeTitle(String title, String left_string, String right,
                               String javascriptCallback);

    /**
     * web加载定位地图上面
     *
     * @param lat  纬度
     * @param lng  经度
     */
     void location(String lat, String lng);

    /**
     * 根据deviceid 获取对应的动态密码
     *
     * @param javascriptCallback
     */
     void queryMoDeviceId(String javascriptCallback);

    /**
     * @param alertString
     * @return void
     * @Description: 接收传入的alert and 由Js调用
     */
    void alert(String alertString);

    /**
     * 共享数据
     */
    void shareGlobel(String linkTO, String desc, String title, String imgUrl, String scene, String isRefersh, String frameName,
                             String javascriptCallback);

    /**
     * 获取地理位置（返回对应的经纬度）
     *
     * @param javascriptCallback
     */
     void startLocation(String javascriptCallback);

    /**
     * @return void
     * @Description: 由于wlt使用的flash,所以能加的只有wlt相关页面（如果添加
     * 视频加载不了）
     */
     void WltGoCaiku();

    /**
     * @param alert
     * @param javascriptCallback
     * @return void
     * @Description:提示alert框
     */
     void confirm(String alert, String javascriptCallback);

    /**
     * iphone返回
     */
     void goToBack();

    /**
     * 隐藏输入软键盘
     */
     void hideKeyBoard();

    /**
     * @return void
     * @Description: 展示对应的键盘
     */
     void showKeyBoard();

    /**
     * @param toFlag
     * @return void
     * @Description: 根据标识符判断并调用对应的h5页面位置
     */
     void hrefLocal(String toFlag);

    /**
     * @param textString
     * @param javascriptCallback
     * @return void
     * @Description: 根据对应的js传入消息，重新写入到系统剪贴板中（点击
     * 复制）
     */
     void CopyText(String textString, String javascriptCallback);

    /**
     * 从H5界面打开对应的组件，由组建打开到相对号码，核对当前的Eoa
     * token 信息
     *
     * @param path
     */
     void GetParam(String path);
    /**
     * 获取我司动态安全登录ssotoken
     */
     void getTicket(String javascriptCallback);

    /**
     * @param mUrl
     * @return void
     * @Description: 我司的Messenger 调起应用市场
     */
     void href(String mUrl);

    /**
     *
     * @param url
     * 头条资讯分享调取本地接口 打开对应的连接
     */
     void OpenBrows(String url);

    /**
     * 获取当前剪切版内容
     */
     void onAddText(String deviceId,String javascriptCallback);

    /**
     * 预览文件
     */
    void previewFiles(String fileUrl, String fileName);

    /**
     * @return
     * @Description: 是否取消蒙层
     */
    boolean goBack();

    /**
     * @param javascriptCallback
     * @Description: 获取对应的设置相关信息
     */
     void getLoginInfo(String javascriptCallback);

    /**
     * 获取系统版本
     *
     * @param javascriptCallback
     */
    void getSysVerison(String javascriptCallback);

    /**
     * @return void
     * @Description: 调用H5提供的加载reload刷新方法
     */
    void reload();

    /**
     * @param keyword
     * @param javascriptCallback
     * @return void
     * @Description: 通过js传入关键字查询本地数据库联系人
     */
    void searchcontact(String keyword, String javascriptCallback);

    /**
     * @param keyword
     * @param javascriptCallback
     * @return void
     * @Description: 通过js传入关键字查询手机联系人
     */
    void searchphonecontact(String keyword, String javascriptCallback);

    /**
     * @param staffNo
     * @return void
     * @Description: 根据传入关键字搜索到对应的联系人
     */
    void searchfriend(String staffNo, String javascriptCallback);

    /**
     * @param staffNo
     * @return void
     * @Description: 传入跳转到对应的联系人(适用于本地调取H5分享)
     */
    void goStaffDetails(String staffNo);

    /**
     * @param javascriptCallback
     * @return void
     * @Description: 获取对应的头像信息
     */
    void getHeadImage(String javascriptCallback);

    /**
     * @param searchString
     * @param javascriptCallback
     * @Description: 跳转到联系人页面
     */
    void searchcontactdetails(String searchString, String javascriptCallback);

    /**
     * @param javascriptCallback
     * @return void
     * @Description: 调取isPAMO(前海的判断)
     */
    void isPamo(String javascriptCallback);

    /**
     * @param javascript
     * @return void
     * @Description: 调取扫一扫
     */
    void qrCodeScan(String javascript);

    /**
     * @param javascriptCallback
     * @return void
     * @Description: 获取本地联系人
     */
    void getPersonInfo(String javascriptCallback);

    /**
     * @param javascriptCallback
     * @return void
     * @Description: 通过js获取用户 Mac 地址
     */
    void getWifiInformation(String javascriptCallback);

    /**
     * @param javascriptCallback
     * @return void
     * @Description: 通过js获取用户设备版本号
     */
    void getDeviceNameAndVersion(String javascriptCallback);

    /**
     * @param javascriptCallback
     * @return void
     * @Description: 通过js获取当前客户端版本号
     */
    void getClientVersion(String javascriptCallback);

    /**
     * @return void
     * @Description: 显示Menu菜单
     */
    void showMenu(String key, String value);

    /**
     * @return void
     * @Description: 隐藏Menu菜单
     */
    void hideMenu();

    /**
     * OA入口
     *
     * @param eoa_param
     * @Description 移动产品设置参数使用
     */
    void setEoaParam(String eoa_param);

    /**
     * OA入口
     *
     * @param javascriptCallback
     * @Description 获取对应的参数，并接收回调
     */
    void GetEoaParam(String javascriptCallback);

    /**
     * @param url
     * @Description 掌机通中间页
     */
    void toWLT(String url);

    /**
     * 开始语音识别
     *
     * @param javascriptCallback
     */
    void startVoiceIdentify(String javascriptCallback);

    /**
     * 结束语音识别
     */
    void stopVoiceIdentify();

    /**
     * @return void
     * @Description: 隐藏底下关注栏
     */
    void hidecontactmenu();

    /**
     * @return void
     * @Description: 显示底下关注栏
     */
    void showcontactmenu();

    /**
     * @return void
     * @Description: 获取当前的字体大小
     */
    void queryNativeFontSize(String javascriptCallback);

    /**
     * @param params 模版参数
     * @Description: 打开相关模版
     */
    void setParam(String params);

    /**
     * @return void
     * @Description: 开启痕迹的入口
     */
    void startUploadThirdPartRequestLog(String name, String value, String filePath, String isWifi);

    /**
     * @return void
     * @Description: 结束痕迹的入口
     */
    void endUploadThirdPartRequestLog(String success, String name, String value, String message, String isWifi);

    /**
     * @return void
     * @Description:获取后台保存的图片
     */
    void getQualityPhoto(String authorityTag, String startTag, String endTag, String cacheTag, String model,
                                 String javascriptCallback);

    /**
     * @return void
     * @Description:获取后台保存图片的名称
     */
    void getPhotoSource(String javascriptCallback);

    /**
     * @return void
     * @Description:设置标题栏背景及透明度
     */
    void setTitleBarColor(String color);

    /**
     * @param type
     *            标题栏类型： 0：正常标题，无渐变效果，可能会有透明度改变，但也是渐变色 1：渐变主题——顶部有背景色，滚动一段距离后，渐变消失 2：半透明主题——顶部透明，滚动一段距离后，出现背景色
     * @return void
     * @Description:设置标题栏的样式
     */
    void setTitleBarVisibility(String type);

    /**
     * @param title
     * @return void
     * @Description:设置标题栏名称,仅在标题栏近程滚动时有效
     */
    void setTitle(String title);
    /**
     * 跳转修改密码页面
     */
    void goModifyPwdPage();

    /**
     * 设置标题栏颜色及透明度
     */
    void setTitleBarColor(String title,String alpha);

    /**
     * 判断当前定位功能是否开启
     */
    void locationServicesEnabled(String javascriptCallback);

    void test();

    void showWarnHUD(String msg);
}
