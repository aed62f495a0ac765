/*
 * Shows a web page inside an X5WebViewFragment under a custom title bar, and shapes that bar and
 * its menus from an integer source type passed in the launch Intent. Static actionStart overloads
 * pack the URL, title, flags and plugin details into Intent extras under the Param keys. onCreate
 * inflates the layout, and initView reads those extras, copies several of them into static fields
 * of PluginTools and sets up the right button; the fragment then receives the same extras as its
 * arguments. A tap on the right button either opens a popup menu, whose items setPopMenuViews
 * picks per source type, or shares the current page. Public setters change the bar while the
 * activity runs, and loadHttpUrl sends URLs or javascript: calls into the fragment's WebView.
 */
package com.garnonia.mo.client.module.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.CommonUtilities;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.share.ShareBean;
import com.garnonia.mo.client.commons.share.ShareUtil;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ForwardMessageActivity;
import com.garnonia.mo.client.module.mochat.util.MusicUtils;
import com.garnonia.mo.client.module.mochat.util.WebViewTools;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.moworkmain.bean.BusinessType;
import com.garnonia.mo.client.module.webview.plugin.PluginInfo;
import com.garnonia.mo.client.module.webview.utils.PluginTools;
import com.garnonia.mo.client.plugin.navigation.Navigation;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.PublicAccountUrlAdapter;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * initView reads the source type once. The right-button setup, the popup menu, the title menu, the
 * path chosen in onResume and the music handling in onStart and onStop all branch on it.
 * DEFAULT_VALUE means no source type was passed, and then isShowShare alone decides how the right
 * button looks.
 */
@Instrumented
public class WebViewActivity extends BaseActivity {

    public static final String IS_TEMPSTAFF_LOGIN = "is_tempstaff_login";

    public static final String ZZTJSESSION = "zztjSession";

    /**
     * initwebView sets this during onCreate, either to the fragment already in the content
     * container or to a new one. The menu handlers, the back handling, the share flow and
     * loadHttpUrl all go through it.
     */
    protected X5WebViewFragment mWebviewFragment;

    /**
     * Marks "no source type given". getIntExtra falls back to it in initView, so an Intent without
     * SOURCE_TYPE leaves sourceType at -1.
     */
    private static final int DEFAULT_VALUE = -1;

    /**
     * initView replaces the initial DEFAULT_VALUE with the SOURCE_TYPE extra, and nothing changes
     * it afterwards, so every later branch sees the same value for the life of the activity.
     */
    private int sourceType = DEFAULT_VALUE;// 来源类型

    /**
     * initView overwrites the "" default with the URL_PARAM extra, which is null when the launcher
     * did not put it, for example with the plain url/title overloads. The value is then copied to
     * both PluginTools.eoaParam and PluginTools.param.
     */
    private String urlParam = "";

    private String title = "";

    private String localDirPath;// 本地资源目录

    /**
     * Filled by setHomeTitle and read by the TYPE_CHOL_COOL title menu.
     */
    private String[] caikuMenu;

    /**
     * Set together with caikuMenu by setHomeTitle. A tap on one of the four title-menu items
     * formats it with that item's index (0 to 3) through CommonUtilities.getFormatJscipt and loads
     * the result into the WebView.
     */
    private String caikuCallback;

    /**
     * setPopMenuViews assigns it for only some source types, and the online customer-service click
     * reads it to build its URL. Because it is a field and sourceType never changes, the value set
     * by the first popup opening stays the same on later openings.
     */
    private String businessType;

    // 是否在加载过程中根据页面修改标题
    private boolean isChangeTitleByLoad = false;

    // 决定右侧是否显示“分享”和“更多操作”的按钮
    // false的时候右侧显示“更多操作”
    // true 的时候右侧显示“分享”
    private boolean isShowShare = false;


    /**
     * Only showWeixinShareButton sets it to true. When it is true, clickMenuShareFriend opens the
     * share window from the fragment's share JSON instead of forwarding a link to a chat.
     */
    private boolean isWeixinShowShare = false;

    /**
     * 监听右侧menu 显示与否
     */
    private boolean moreIconEnable = false;

    /**
     * 监听分享按钮显示与否
     */
    private boolean shareIconEnable = false;

    /**
     * showMenu and hideMenu swap rightView and filterView, so that one of the two is visible and
     * the other is gone. shareView is only switched by setRightImageOrText.
     */
    private View rightView, shareView, filterView;

    /**
     * filterText shows the label that showMenu receives. A tap on it runs the script stored in
     * jscallback.
     */
    private TextView webTitleTv, filterText;

    /**
     * titleMenu is the arrow next to the title. setHomeTitle, showcontactmenu and hidecontactmenu
     * show or hide it, while onPopupTitleMenu decides whether a tap opens anything.
     */
    private ImageView rightIv, titleMenu, close_imageview;

    /**自定义webview标题栏*/
    private View webTitleBarView;

    /**
     * showMenu stores this and onClickFilter runs it through the fragment. It stays null until
     * showMenu has been called.
     */
    private String jscallback;

    /**
     * Comes from the MENU_RESOURCE extra, or -1 when that extra is absent. The four-argument
     * setReturnIcon uses any other value as the drawable of the return item and switches its text
     * to "close".
     */
    private int menuResId;

    /**
     * The simplest launch passes only url and title. A null title becomes "" so the extra is never
     * null. FLAG_ACTIVITY_FORWARD_RESULT hands the caller's result target on to this activity, so
     * a result set here goes to whoever started the caller for a result.
     */
    public static void actionStart(Context context, String url, String title) {
        if (title == null) {
            title = "";
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * Same keys as the simplest overload, plus the two display flags. The URL first passes through
     * PublicAccountUrlAdapter.filterPublicAccountWebUrl(url, true). The literal keys match the
     * values in Param, so initView reads them the same way.
     */
    public static void actionStart(Context context, String url, String title, boolean changeTitleByLoad, boolean isShowShare) {
        if (title == null) {
            title = "";
        }
        url = PublicAccountUrlAdapter.filterPublicAccountWebUrl(url, true);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isShowShare", isShowShare);
        intent.putExtra("changeTitleByLoad", changeTitleByLoad);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * Uses the Param constants and filters the URL like the overload above. Plugin name and type
     * are added only when info is non-null. This activity never reads IS_JS_BACK itself; the flag
     * reaches the fragment through the arguments that initwebView copies from the Intent.
     */
    public static void actionStart(Context context, boolean isJsBack, String url, String title, boolean changeTitleByLoad, boolean isShowShare, PluginInfo info) {
        if (title == null) {
            title = "";
        }
        url = PublicAccountUrlAdapter.filterPublicAccountWebUrl(url, true);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Param.URL, url);
        intent.putExtra(Param.TITLE, title);
        intent.putExtra(Param.IS_SHOW_SHARE, isShowShare);
        intent.putExtra(Param.CHANGE_TITLE_BY_LOAD, changeTitleByLoad);
        if (null != info) {
            intent.putExtra(Param.PLUGIN_NAME, info.getPluginName());
            intent.putExtra(Param.PLUGIN_TYPE, info.getPluginType());
        }
        intent.putExtra(Param.IS_JS_BACK, isJsBack);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }
    /**
     * Same as the four-flag overload, except that the URL is passed unfiltered and PluginInfo
     * details are added when info is non-null.
     */
    public static void actionStart(Context context, String url, String title, boolean changeTitleByLoad, boolean isShowShare, PluginInfo info) {
        if (title == null) {
            title = "";
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isShowShare", isShowShare);
        intent.putExtra("changeTitleByLoad", changeTitleByLoad);
        if (null != info) {
            intent.putExtra("pluginName", info.getPluginName());
            intent.putExtra("pluginType", info.getPluginType());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * IS_DIRECTLY_FINISH is not read in this activity; like every extra, it reaches the fragment
     * as an argument.
     */
    public static void actionStart(Context context, String url, String title, boolean changeTitleByLoad, boolean isShowShare, boolean isDirectlyFinish) {
        if (title == null) {
            title = "";
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("isShowShare", isShowShare);
        intent.putExtra("changeTitleByLoad", changeTitleByLoad);
        intent.putExtra("isDirectlyFinish", isDirectlyFinish);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * Passes a source type, so the title bar and menus follow the sourceType branches. No
     * URL_PARAM is put, so urlParam and the PluginTools params become null.
     */
    public static void actionStart(Context context, String url, String title, int sourceType, String pluginName) {
        if (title == null) {
            title = "";
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra(Param.PLUGIN_NAME, pluginName);
        intent.putExtra(Param.SOURCE_TYPE, sourceType);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    /**
     * Like the overload above, but it also puts URL_PARAM. initView stores that value in urlParam
     * and copies it to PluginTools.eoaParam and PluginTools.param.
     */
    public static void actionStart(Context context, String url, String title, int sourceType, String pluginName, String param) {
        if (title == null) {
            title = "";
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Param.URL, url);
        intent.putExtra(Param.TITLE, title);
        intent.putExtra(Param.PLUGIN_NAME, pluginName);
        intent.putExtra(Param.SOURCE_TYPE, sourceType);
        intent.putExtra(Param.URL_PARAM, param);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, NavigationProxy navigationProxy, PluginInfo info) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Param.SOURCE_TYPE, navigationProxy.type);
        intent.putExtra(Param.URL, navigationProxy.urlIndex);
        intent.putExtra(Param.TITLE, navigationProxy.navigationName);
        intent.putExtra(Param.LOCAL_URL, navigationProxy.urlUnzipPat);
        if (null != info) {
            intent.putExtra(Param.PLUGIN_NAME, info.getPluginName());
            intent.putExtra(Param.PLUGIN_TYPE, info.getPluginType());
        }
        // Sub-unit "PS" turns on the share button and title-from-page. The share flag only affects
        // the right button's icon when the source type is DEFAULT_VALUE; the click handler reads it
        // in every case.
        if ("PS".equals(navigationProxy.subUnit)) {
            intent.putExtra(Param.IS_SHOW_SHARE, true);
            intent.putExtra(Param.CHANGE_TITLE_BY_LOAD, true);
        }
        // This extra is always put here, so initView reads navigationProxy.menuResId instead of
        // the -1 default. setReturnIcon then uses that drawable unless the proxy itself holds -1.
        intent.putExtra(Param.MENU_RESOURCE, navigationProxy.menuResId);
        intent.putExtra(Param.PARAM_SUB_UNIT, navigationProxy.subUnit);

        context.startActivity(intent);
    }

    /**
     * Same as the overload above, plus IS_LONG_CLICK_ENABLE, which only the fragment sees through
     * its arguments.
     */
    public static void actionStart(Context context, NavigationProxy navigationProxy, PluginInfo info, boolean isLongClickEnable) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Param.SOURCE_TYPE, navigationProxy.type);
        intent.putExtra(Param.URL, navigationProxy.urlIndex);
        intent.putExtra(Param.TITLE, navigationProxy.navigationName);
        intent.putExtra(Param.LOCAL_URL, navigationProxy.urlUnzipPat);
        if (null != info) {
            intent.putExtra(Param.PLUGIN_NAME, info.getPluginName());
            intent.putExtra(Param.PLUGIN_TYPE, info.getPluginType());
        }
        intent.putExtra(Param.IS_LONG_CLICK_ENABLE, isLongClickEnable);
        if ("PS".equals(navigationProxy.subUnit)) {
            intent.putExtra(Param.IS_SHOW_SHARE, true);
            intent.putExtra(Param.CHANGE_TITLE_BY_LOAD, true);
        }
        intent.putExtra(Param.MENU_RESOURCE, navigationProxy.menuResId);
        intent.putExtra(Param.PARAM_SUB_UNIT, navigationProxy.subUnit);

        context.startActivity(intent);
    }

    /**
     * Puts no PluginInfo, share flag or menu resource, so menuResId stays -1 and the right button
     * follows only the source type. pluginNameTitle goes under PLUGIN_NAME and param under
     * URL_PARAM.
     */
    public static void actionStart(Context context, NavigationProxy navigationProxy, String pluginNameTitle, String param) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(Param.SOURCE_TYPE, navigationProxy.type);
        intent.putExtra(Param.URL, navigationProxy.urlIndex);
        intent.putExtra(Param.TITLE, navigationProxy.navigationName);
        intent.putExtra(Param.LOCAL_URL, navigationProxy.urlUnzipPat);
        intent.putExtra(Param.PLUGIN_NAME, pluginNameTitle);
        intent.putExtra(Param.URL_PARAM, param);
        intent.putExtra(Param.PARAM_SUB_UNIT, navigationProxy.subUnit);
        context.startActivity(intent);
    }

    // Intent 参数键
    public static class Param {
        public static final String URL = "url";

        public static final String TITLE = "title";

        /**
         * An int matched against the Navigation.TYPE_ constants in every source-type branch of the
         * activity.
         */
        public static final String SOURCE_TYPE = "sourceType";

        public static final String PLUGIN_NAME = "pluginName";

        public static final String PLUGIN_TYPE = "pluginType";

        public static final String URL_PARAM = "param";

        public static final String IS_SHOW_SHARE = "isShowShare";

        public static final String IS_DIRECTLY_FINISH = "isDirectlyFinish";

        public static final String CHANGE_TITLE_BY_LOAD = "changeTitleByLoad";

        public static final String IS_LONG_CLICK_ENABLE = "isLongClickEnable";

        public static final String LOCAL_URL = "localUrl";

        /**
         * A drawable resource id that replaces the return item's icon in the popup menu when
         * setReturnIcon runs.
         */
        public static final String MENU_RESOURCE = "menuResource";

        public static final String IS_JS_BACK = "isJsBack";

        public static final String BUNDLE_PARAM = "bundleParam";

        public static final String PARAM_SUB_UNIT = "subUnit";
    }

    /**
     * The trace calls wrap super.onCreate and initwebView, so the traced span covers the layout
     * inflation and the fragment setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        initwebView();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    /**
     * setContentView must run before initView, because initView looks up the title-bar views in
     * this layout. The fragment lookup comes after, and it finds the fragment that the fragment
     * manager restores on recreation; a new fragment is created only when the container is empty,
     * so a rotation does not stack a second one. The cast assumes the container only ever holds an
     * X5WebViewFragment.
     */
    public void initwebView() {
        setContentView(R.layout.activity_webview);
        initView();
        // The bar is forced visible after initView, whatever the layout says. setmTitleVisibility
        // can hide it again later.
        webTitleBarView.setVisibility(View.VISIBLE);
        Fragment mFragment = getSupportFragmentManager().findFragmentById(getContentId());
        if (mFragment == null) {
            mFragment = new X5WebViewFragment();
            // The fragment receives every extra as its arguments, including keys this activity
            // never reads, such as IS_JS_BACK, IS_DIRECTLY_FINISH and IS_LONG_CLICK_ENABLE.
            mFragment.setArguments(getIntent().getExtras());
            showFragment(getContentId(), mFragment);
        }
        mWebviewFragment = (X5WebViewFragment) mFragment;
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(),getClass().getName());
        // 本地插件资源路径
        if (!TextUtils.isEmpty(localDirPath)) {
            PluginTools.compantPath = "file://" + this.getFilesDir() + localDirPath;
        }
        // Asset 目录
        if (sourceType == Navigation.TYPE_CSMS) {
            PluginTools.compantPath = MoEnvironment.getInstance().getAsset();
        }
        super.onResume();
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    private void setRightImageOrText() {
        // With a source type, the type decides alone and isShowShare does not affect the icon
        // here. Without one, isShowShare chooses between the share icon and a hidden button.
        if (sourceType != DEFAULT_VALUE) {
            switch (sourceType) {
                case Navigation.TYPE_YQB_RN:
                case Navigation.TYPE_PAFC:
                case Navigation.TYPE_AODI:
                case Navigation.TYPE_CSMS:
                case Navigation.TYPE_FACE_SIGN_IN:
                case Navigation.TYPE_MO_MAIL:
                case Navigation.TYPE_PADT:
                case Navigation.TYPE_ZHIZHU:
                case Navigation.TYPE_SIGNED_REPORT:
                case Navigation.TYPE_WAGE:
                case Navigation.TYPE_ATTENDANCE:
                case Navigation.TYPE_CHOL_COOL:
                case Navigation.TYPE_PERFORMANCE:
                case Navigation.TYPE_OFFICIAL_ANNOUNCEMENT:
                case Navigation.TYPE_EAP:
                case Navigation.TYPE_GROUP_E:
                case Navigation.TYPE_PHONE_MEETING:
                case Navigation.TYPE_INTERACTION_AREA:
                case Navigation.TYPE_ZZ:
                case Navigation.TYPE_PREVIEW_FILES:
                case Navigation.TYPE_ACCOUNT_UNLOCK:
                case Navigation.TYPE_MY_PINGAN:
                case Navigation.TYPE_NOTIFICATION_HR:
                case Navigation.TYPE_NOTIFICATION_CAIKU:
                case Navigation.TYPE_NOTIFICATION_EOA:
                case Navigation.TYPE_XIAO_AN_REBOT:{
                    // These types keep the right button visible with its icon from the layout; a
                    // tap opens the popup menu unless isShowShare is true.
                    moreIconEnable = true;
                    break;
                }
                // TYPE_WORKER_SHARE shows the share image, but the right button's click still
                // branches on isShowShare. The image alone does not route taps to sharing.
                case Navigation.TYPE_WORKER_SHARE:
                    moreIconEnable = true;
                    UiUtilities.setVisibilitySafe(rightView, View.VISIBLE);
                    if (null != rightIv) {
                        rightIv.setImageResource(R.drawable.webview_share);
                    }
                    break;
                case Navigation.TYPE_BUSINESS:
                case Navigation.TYPE_LOTTER_HELPER:
                case Navigation.TYPE_YIQIANBAO:
                case Navigation.TYPE_SYS_CORE:
                case Navigation.TYPE_NOTIFICATION_HR_BOSS:
                    // These types hide the right button. Any type not listed also ends with both
                    // flags false, and so with both rightView and shareView gone.
                    moreIconEnable = false;
                    break;

                case Navigation.TYPE_ADVERTISEMENT:
                    // TYPE_ADVERTISEMENT shows only the separate shareView; moreIconEnable stays
                    // false, so rightView is hidden.
                    shareIconEnable = true;
                    break;
            }
            // Applies the flags after the switch, so the visibility a case sets directly, as in
            // TYPE_WORKER_SHARE, is only kept when its flag agrees.
            UiUtilities.setVisibilitySafe(rightView, moreIconEnable ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(shareView, (shareIconEnable ? View.VISIBLE : View.GONE));
        } else if (isShowShare) {
            UiUtilities.setVisibilitySafe(rightView, View.VISIBLE);
            if (null != rightIv) {
                rightIv.setImageResource(R.drawable.webview_share);
            }
        } else {
            // Without a source type and without sharing, the title bar has no right button.
            UiUtilities.setVisibilitySafe(rightView, View.GONE);

        }
    }

    /**
     * The steps run in a fixed order: the views are looked up first, then the extras are read, and
     * only then does setRightImageOrText run, because it needs rightView, rightIv, shareView,
     * sourceType and isShowShare together.
     */
    public void initView() {

        webTitleBarView = findViewById(R.id.ll_title_container);
        webTitleTv = (TextView) findViewById(R.id.tv_web_title);
        rightView = findViewById(R.id.ll_right_container);
        rightIv = (ImageView) findViewById(R.id.iv_rignt_img);
        filterView = findViewById(R.id.sliding_filter_container);
        filterText = (TextView) findViewById(R.id.sliding_filter_text);
        titleMenu = (ImageView) findViewById(R.id.sliding_menu_image);
        shareView = findViewById(R.id.ll_share);
        close_imageview = (ImageView) findViewById(R.id.close_imageview);

        // The current field value (-1) is the fallback, so a missing extra keeps DEFAULT_VALUE.
        sourceType = getIntent().getIntExtra(Param.SOURCE_TYPE, sourceType);
        urlParam = getIntent().getStringExtra(Param.URL_PARAM);
        localDirPath = getIntent().getStringExtra(Param.LOCAL_URL);
        menuResId = getIntent().getIntExtra(Param.MENU_RESOURCE, -1);

        // These PluginTools fields are static and shared by every WebViewActivity. Opening a
        // second one overwrites them for the first, and onResume does not restore them, unlike
        // compantPath.
        PluginTools.subUnit = getIntent().getStringExtra(Param.PARAM_SUB_UNIT);
        PluginTools.eoaParam = urlParam;
        PluginTools.param = urlParam;
        PluginTools.setSourceType(sourceType);
        PluginTools.setLocalDirPath(localDirPath);

        // getStringExtra returns null when the key is missing. setmTitle writes only when
        // TextUtil.isEmpty reports the title as non-empty and the view exists; otherwise the
        // layout's text stays.
        title = getIntent().getStringExtra(Param.TITLE);
        // Both booleans fall back to their field defaults, which are false, so an Intent without
        // the keys shows no share button and keeps titles unchanged on load.
        isShowShare = getIntent().getBooleanExtra(Param.IS_SHOW_SHARE, isShowShare);
        isChangeTitleByLoad = getIntent().getBooleanExtra(Param.CHANGE_TITLE_BY_LOAD, isChangeTitleByLoad);
        setRightImageOrText();

        setmTitle(title);
        showClose();
    }

    /**
     * 设置标题
     */
    public void setmTitle(String title) {
        // Writes only a non-empty title into an existing view, so calls with an empty value keep
        // the current text.
        if (!TextUtil.isEmpty(title) && webTitleTv != null) {
            webTitleTv.setText(title);
        }
    }

    /**
     * 隐藏/显示标题栏
     */
    public void setmTitleVisibility(String visibility) {
        // Only "0" hides the bar and only "1" shows it. Any other non-empty value, such as "2",
        // leaves it as it is, and an empty value is ignored.
        if (!TextUtils.isEmpty(visibility) && webTitleBarView != null) {
            if (visibility.equals("0")) {//0：隐藏，1：显示
                UiUtilities.setVisibilitySafe(webTitleBarView, View.GONE);
            } else if (visibility.equals("1")) {
                UiUtilities.setVisibilitySafe(webTitleBarView, View.VISIBLE);
            }
        }
    }

    /**
     * 跳转到员工详情页面
     * @param staffId
     */
    public void goStaffDetails(String staffId) {
        // An empty staffId opens nothing. Otherwise PersonInfoActivity starts with the given id
        // and the flag true.
        if (!TextUtils.isEmpty(staffId)) {
            PersonInfoActivity.actionStart(this, staffId, true);
        }
    }

    /**
     * 自定义顶部导航栏背景颜色
     * @param webColor
     */
    public void setmTitleColor(String webColor) {
        // Expects a JSON object such as {"titleBarColor":"ff8800"}. A value without "#" gets it
        // prepended, giving "#ff8800". A missing key makes optString return "", which becomes "#".
        // Color.parseColor then throws, the exception is logged, and the bar keeps its color; bad
        // JSON takes the same path.
        if (!TextUtils.isEmpty(webColor) && webTitleBarView != null) {
            try {
            JSONObject jsonObject = new JSONObject(webColor);
            if (null != jsonObject){
                String bgColor = jsonObject.optString("titleBarColor");
                if (!bgColor.startsWith("#")){
                    bgColor = "#"+bgColor;
                }
                webTitleBarView.setBackgroundColor(Color.parseColor(bgColor));
            }
        }catch (Exception e){
            PALog.d("WebViewActivity",e.getStackTrace().toString());
        }

    }
    }

    /**
     * 修改顶部栏颜色
     * @param bgColor
     */
    public void setmTitleColorNew(String bgColor) {
        // Takes the color string itself instead of JSON. "1a2b3c" becomes "#1a2b3c" and is
        // applied, while a color name such as "red" becomes "#red", which parseColor rejects, so
        // only hex forms work. The exception is caught and logged, and the bar keeps its color.
        if (!TextUtils.isEmpty(bgColor) && webTitleBarView != null) {
            try {
                if (!TextUtils.isEmpty(bgColor)){
                    if (!bgColor.startsWith("#")){
                        bgColor = "#"+bgColor;
                    }
                    webTitleBarView.setBackgroundColor(Color.parseColor(bgColor));
                }
            }catch (Exception e){
                PALog.d("WebViewActivity",e.getStackTrace().toString());
            }
        }
    }

    /**
     * Both the lookup in initwebView and the fragment insertion use this id, so the restored
     * fragment is found in the same container it was added to.
     */
    public static int getContentId() {
        return R.id.fl_content;
    }

    /**
     * The action depends only on isShowShare, not on the icon shown. For example,
     * TYPE_WORKER_SHARE shows the share image but still opens the menu unless isShowShare is set.
     * In share mode a tap does nothing until the fragment exists and reports that the page has
     * loaded.
     */
    public void onClickRightBtn(View view) {

        if (!isShowShare) {
            // 弹出“更多操作”菜单
            onPopupMenu(view);
        } else {
            if (mWebviewFragment != null && mWebviewFragment.isLoadFinish()) {
                // The page data is parsed first, and clickMenuShareFriend runs 200 ms later on
                // mHandler; it then reads the fragment's HTML title, description, image and URL.
                WebViewTools.parserHtmlInfo(mWebviewFragment.getmWebView());
                // 延后跳转到分享界面
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clickMenuShareFriend();
                    }
                }, 200);

            }
        }
    }

    /**
     * Results of requests started here, such as REQUEST_FORWARD from clickMenuShareFriend, go on
     * to the fragment after super has handled them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 转发给 X5WebViewFragment 处理
        if (mWebviewFragment != null) {
            mWebviewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super.onBackPressed is never called, so Back never closes the activity directly; the
     * fragment's onBackPressed decides what happens.
     */
    @Override
    public void onBackPressed() {
        if (null != mWebviewFragment) {
            mWebviewFragment.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogFactory.setmMessageDialogNull();

    }

    /**
     * Returns the CHANGE_TITLE_BY_LOAD extra read in initView. The activity only exposes the flag
     * and does not itself retitle on page load.
     */
    public boolean isChangeTitleByLoad() {
        return isChangeTitleByLoad;
    }

    /**
     * A new PopupWindow is built on every tap and nothing is kept between openings. Each item's
     * visibility starts from the layout, then the CSMS switch check applies, then setPopMenuViews;
     * the listeners are attached after that.
     */
    private void onPopupMenu(View view) {

        final PopupWindow popupWindow = new PopupWindow(view.getContext());
        final View menuView = View.inflate(view.getContext(), R.layout.layout_popup, null);
        popupWindow.setContentView(menuView);
        TextView workspaceText = (TextView) menuView.findViewById(R.id.workspace_text_id);
        ImageView workspaceImg = (ImageView) menuView.findViewById(R.id.workspace_img_id);

        final View refrashContainer = menuView.findViewById(R.id.pop_menu_refresh_container);
        final View titleContainer = menuView.findViewById(R.id.pop_menu_title_container);
        final View workerContainer = menuView.findViewById(R.id.pop_menu_worker_container);
        TextView titleTv = (TextView) menuView.findViewById(R.id.pop_menu_title_tv);
        ImageView titleImg = (ImageView) menuView.findViewById(R.id.pop_menu_title_img);
        View changePwdContainer = menuView.findViewById(R.id.pop_menu_change_pass_container);
        View onlineCsContainer = menuView.findViewById(R.id.pop_menu_online_cs_container);
        View commonQuestionContainer = menuView.findViewById(R.id.pop_menu_question_container);
        View switchActionContainer = menuView.findViewById(R.id.pop_menu_switch_action_container);

        // With source type DEFAULT_VALUE, the switch item keeps the visibility set in the layout.
        // Otherwise it is shown only for TYPE_CSMS.
        if (sourceType != DEFAULT_VALUE) {
            boolean isSwitchVisibility = (sourceType == Navigation.TYPE_CSMS);
            UiUtilities.setVisibilitySafe(switchActionContainer, isSwitchVisibility ? View.VISIBLE : View.GONE);
        }

        // The sourceType field is passed as an argument, so the method's parameter shadows the
        // field with the same value.
        setPopMenuViews(workerContainer, titleTv, titleImg, sourceType, refrashContainer, titleContainer, changePwdContainer, workspaceText, workspaceImg, onlineCsContainer,
                commonQuestionContainer);

        refrashContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                // Asks the fragment to refresh, then dismisses the menu. The item's tag, set in
                // setPopMenuViews, is not used by this handler.
                mWebviewFragment.onRefresh();
                popupWindow.dismiss();
            }
        });

        menuView.findViewById(R.id.pop_menu_title_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                // The listener is attached through a fresh findViewById on the same container that
                // titleContainer holds, so it applies even when setPopMenuViews hid the item.
                mWebviewFragment.onTitle();
                popupWindow.dismiss();
            }
        });

        menuView.findViewById(R.id.pop_menu_worker_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                // The menu is dismissed first, before the activity might finish.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // For these seven types the activity just finishes and returns to whatever started
                // it. Every other type opens MainActivity with the argument 2.
                if (sourceType == Navigation.TYPE_NOTIFICATION_CAIKU
                        || sourceType == Navigation.TYPE_NOTIFICATION_EOA || sourceType == Navigation.TYPE_NOTIFICATION_HR
                        || sourceType == Navigation.TYPE_NOTIFICATION_HR_BOSS
                        || sourceType == Navigation.TYPE_XIAO_AN_REBOT || sourceType == Navigation.TYPE_MY_PINGAN
                        || sourceType == Navigation.TYPE_ACCOUNT_UNLOCK) {
                    finish();
                } else {
                    MainActivity.actionStart(WebViewActivity.this, 2);
                }
            }
        });

        changePwdContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                if (null != mWebviewFragment) {
                    mWebviewFragment.loadJavascriptUrl("javascript:goModifyPwdPage()");
                }
                popupWindow.dismiss();
            }
        });

        onlineCsContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                // The URL is the business host plus the path that BusinessType builds from
                // businessType and the current user name.
                String url = BusinessType.getInstance().getBusinessHost() + BusinessType.getInstance().getBusinessUrl(businessType,
                        PMDataManager.getInstance().getUsername());
                // Source type TYPE_BUSINESS is the value setRightImageOrText matches to hide the
                // right menu for this page and setPopMenuViews matches to show the close item.
                // businessType is whatever setPopMenuViews stored, or null if the current type sets
                // none.
                WebViewActivity.actionStart(WebViewActivity.this, url, getString(R.string.popup_menu_online_cs),
                        Navigation.TYPE_BUSINESS, null);
                popupWindow.dismiss();
            }
        });

        commonQuestionContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                popupWindow.dismiss();
            }
        });

        switchActionContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);

                if (mWebviewFragment != null) {
                    // setPopMenuViews runs its switch item check so that it is visible only for
                    // TYPE_CSMS when a source type is set; the tap hands the action to the
                    // fragment.
                    mWebviewFragment.onSwitchAction();
                }
                popupWindow.dismiss();
            }
        });

        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // The outside-touchable flag and the transparent background let taps outside the window
        // arrive as ACTION_OUTSIDE, which the interceptor below turns into a dismiss. Focusable
        // lets the window take key events while it is shown.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));

        // 点击弹窗外部时关闭
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }

                return false;
            }
        });

        // The negative x offset moves the popup left of the anchor's left edge by the
        // popup_menu_marging dimension; for example, a 120 px dimension starts the menu 120 px
        // left of the right button, just below it.
        popupWindow.showAsDropDown(view, -getResources().getDimensionPixelSize(R.dimen.popup_menu_marging), 0);
    }

    // 按来源类型配置弹出菜单中的各项
    private void setPopMenuViews(View workerContainer,
                                 TextView titleTv,
                                 ImageView titleImg,
                                 int sourceType,
                                 View refrashContainer,
                                 View titleContainer,
                                 View changePwdContainer,
                                 TextView workspaceText,
                                 ImageView workspaceImg,
                                 View onlineCsContainer,
                                 View commonQuestionContainer) {
        // Each case may store a string resource id as the refresh item's tag, set the title item's
        // text and icon, and choose the return item. Every case, default included, hides the
        // change-password item. The cases that assign businessType also hide the online
        // customer-service item.
        switch (sourceType) {
            case Navigation.TYPE_QUESTION_FEEDBACK:
                // TYPE_QUESTION_FEEDBACK is the only case that hides the return item itself.
                UiUtilities.setVisibilitySafe(workerContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                break;

            case Navigation.TYPE_PADT:
                titleTv.setText(R.string.main_safe_dyn);
                refrashContainer.setTag(R.string.main_safe_dyn);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_qianbao));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                businessType = "HAPPYPINGAN_PADT";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;

            case Navigation.TYPE_YUNFILE:
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                break;

            case Navigation.TYPE_SIGNED_REPORT:
                titleTv.setText(R.string.main_signed_report);
                refrashContainer.setTag(R.string.main_signed_report);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_qianbao));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.VISIBLE);
                businessType = "HAPPYPINGAN_EOA";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;
            // The meeting return item goes through setReturnIcon, so a menu resource from the
            // launch Intent can replace its icon and change its text to "close".
            case Navigation.TYPE_MEETING:
                refrashContainer.setTag(R.string.meeting_phone_text);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setReturnIcon(workspaceImg, R.drawable.icon_menu_meetting, workspaceText, R.string.main_metting);
                break;

            case Navigation.TYPE_WAGE:
                titleTv.setText(R.string.main_wage);
                refrashContainer.setTag(R.string.main_wage);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_chaqongzi));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                businessType = "HAPPYPINGAN_SALARY";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;

            case Navigation.TYPE_ATTENDANCE:
                titleTv.setText(R.string.main_attendance);
                refrashContainer.setTag(R.string.main_attendance);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_kaoqin));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                businessType = "HAPPYPINGAN_HRMS";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;

            case Navigation.TYPE_CHOL_COOL:
                titleTv.setText(R.string.main_chol_cool);
                refrashContainer.setTag(R.string.main_chol_cool);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_baoxiao));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.VISIBLE);
                businessType = "HAPPYPINGAN_FCS";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;

            case Navigation.TYPE_PERFORMANCE:
                titleTv.setText(R.string.main_performance);
                refrashContainer.setTag(R.string.main_performance);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_jixiao));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                businessType = "HAPPYPINGAN_HREAV";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;

            case Navigation.TYPE_OFFICIAL_ANNOUNCEMENT:
                titleTv.setText(R.string.main_official_announcement);
                refrashContainer.setTag(R.string.main_official_announcement);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_mwps));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.VISIBLE);
                businessType = "HAPPYPINGAN_OAS";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;
            case Navigation.TYPE_WORKER_SHARE:
                titleTv.setText(R.string.main_worker_share);
                refrashContainer.setTag(R.string.main_worker_share);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_share));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;
            case Navigation.TYPE_EAP:
                refrashContainer.setTag(R.string.main_eap);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;
            // The online customer-service page opens with TYPE_BUSINESS, so its own menu gets the
            // fixed close icon and close text from the two-argument setReturnIcon.
            case Navigation.TYPE_BUSINESS:
                refrashContainer.setTag(R.string.popup_menu_online_cs);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setReturnIcon(workspaceImg, workspaceText);
                break;
            case Navigation.TYPE_GROUP_E:
                refrashContainer.setTag(R.string.main_group_e);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                break;
            case Navigation.TYPE_PHONE_MEETING:
                titleTv.setText(R.string.main_phone_meeting);
                refrashContainer.setTag(R.string.main_phone_meeting);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_share));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;
            case Navigation.TYPE_INTERACTION_AREA:
                refrashContainer.setTag(R.string.main_interaction_area);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;
            case Navigation.TYPE_LOTTER_HELPER:
                refrashContainer.setTag(R.string.owa_file_preview);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                // These two types force the return item visible, whatever the layout default is.
                UiUtilities.setVisibilitySafe(workerContainer, View.VISIBLE);
                break;
            case Navigation.TYPE_PREVIEW_FILES:
                refrashContainer.setTag(R.string.owa_file_preview);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                UiUtilities.setVisibilitySafe(workerContainer, View.VISIBLE);
                break;

            case Navigation.TYPE_YIQIANBAO:
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                break;
            case Navigation.TYPE_EMAIL1:
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                // TYPE_EMAIL1 is the only case that shows the common-question item.
                UiUtilities.setVisibilitySafe(commonQuestionContainer, View.VISIBLE);
                break;
            case Navigation.TYPE_ACCOUNT_UNLOCK:
                refrashContainer.setTag(R.string.login_user_account_unlock_tip);
                titleTv.setText(R.string.login_user_account_unlock_tip);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setReturnIcon(workspaceImg, R.drawable.icon_menu_user_center, workspaceText, R.string.main_user_center);
                break;

            case Navigation.TYPE_MY_PINGAN:
                titleTv.setText(R.string.login_user_acount_and_authority);
                // This type and TYPE_XIAO_AN_REBOT set the return icon directly, so menuResId has
                // no effect on them.
                workspaceImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_user_center));
                workspaceText.setText(R.string.main_user_center);
                refrashContainer.setTag(R.string.login_user_acount_and_authority);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                break;

            case Navigation.TYPE_XIAO_AN_REBOT:
                titleTv.setText(R.string.main_chol_cool);
                workspaceImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_user_center));
                workspaceText.setText(R.string.main_user_center);
                refrashContainer.setTag(R.string.setting_question);
                titleImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu_baoxiao));
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                break;
            case Navigation.TYPE_ADVERTISEMENT:
                refrashContainer.setTag(R.string.main_advertisement);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                break;
            case Navigation.TYPE_NOTIFICATION_HR:
                refrashContainer.setTag(R.string.hr_notification_hr_title);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setVoiceHelperReturnIcon(workspaceImg, R.drawable.icon_menu_worker, workspaceText, R.string.main_workspace);
                break;
            case Navigation.TYPE_NOTIFICATION_CAIKU:
                refrashContainer.setTag(R.string.main_chol_cool);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setReturnIcon(workspaceImg, R.drawable.icon_menu_baoxiao, workspaceText, R.string.main_chol_cool);
                break;
            case Navigation.TYPE_NOTIFICATION_EOA:
                refrashContainer.setTag(R.string.main_signed_report);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                setReturnIcon(workspaceImg, R.drawable.icon_menu_message, workspaceText,  R.string.main_session);
                businessType = "HAPPYPINGAN_EOA";
                UiUtilities.setVisibilitySafe(onlineCsContainer, View.GONE);
                break;
            default:
                // Types without a case, and DEFAULT_VALUE, hide the title and change-password
                // items and leave the rest as the layout defines them.
                UiUtilities.setVisibilitySafe(titleContainer, View.GONE);
                UiUtilities.setVisibilitySafe(changePwdContainer, View.GONE);
                break;
        }
    }

    /**
     * Always shows the close icon and the close text, whatever the launch Intent held.
     */
    private void setReturnIcon(ImageView view, TextView workspaceText) {
        view.setImageDrawable(getResources().getDrawable(R.drawable.icon_close));
        workspaceText.setText(R.string.popup_menu_close);
    }

    private void setReturnIcon(ImageView workspaceImg, int drawableId, TextView workspaceText, int textId) {
        // With no menu resource (-1), the given icon and text are used. With one, its drawable
        // replaces the icon and the text becomes "close". For example, a NavigationProxy launch
        // whose menuResId holds a drawable id shows that drawable labelled "close" for
        // TYPE_MEETING.
        if (menuResId == -1) {
            workspaceImg.setImageDrawable(getResources().getDrawable(drawableId));
            workspaceText.setText(textId);
        } else {
            workspaceImg.setImageDrawable(getResources().getDrawable(menuResId));
            workspaceText.setText(R.string.popup_menu_close);
        }

    }

    /**
     * Unlike setReturnIcon, this ignores menuResId and always shows the given icon and text.
     */
    private void setVoiceHelperReturnIcon(ImageView workspaceImg, int drawableId, TextView workspaceText, int textId) {

        workspaceImg.setImageDrawable(getResources().getDrawable(drawableId));
        workspaceText.setText(textId);

    }

    /**
     * 通过H5来给菜单赋值
     */
    public void setHomeTitle(String flag, String menuValues, String index, String statusCallback) {
        // caikuCallback and caikuMenu are always assigned together here, so a non-null caikuMenu
        // means the callback has been set as well.
        caikuCallback = statusCallback;
        int defIndex = 0;
        try {
            // A non-numeric index keeps the default 0 without any error; for example "abc" selects
            // entry 0, while "2" selects entry 2.
            defIndex = Integer.parseInt(index);
        } catch (Exception e) {
        }
        // The split result is stored for onPopupTitleMenu, which reads entries 0 to 3. For source
        // type TYPE_CHOL_COOL, the title menu opens only after this method has stored at least four
        // values.
        caikuMenu = menuValues.split(",");

        // index 超出菜单范围时不取标题，避免越界
        String title = "";
        if (defIndex >= 0 && defIndex < caikuMenu.length) {
            title = caikuMenu[defIndex];
        }

        // Only flag "1" shows the selected entry as the title together with the arrow. Any other
        // flag shows the fixed R.string.main_chol_cool title and hides the arrow.
        if ("1".equals(flag)) {
            setmTitle(title);
            UiUtilities.setVisibilitySafe(titleMenu, View.VISIBLE);
        } else {
            setmTitle(getString(R.string.main_chol_cool));
            UiUtilities.setVisibilitySafe(titleMenu, View.GONE);
        }
        // The callback always runs with the parsed index, even when it is out of range. For
        // example, "A,B,C,D" with index "7" leaves the title empty, yet the callback still
        // receives "7".
        loadHttpUrl(CommonUtilities.getFormatJscipt(statusCallback, false, new String[] { Integer.toString(defIndex) }));
    }

    /**
     * For source type TYPE_PHONE_MEETING, background music stops while the page is visible and
     * starts again in onStop.
     */
    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
        if (sourceType == Navigation.TYPE_PHONE_MEETING) {
            MusicUtils.getInstance().stopMusic();
        }
        ActivityInfo.endStartTrace(getClass().getName());
    }

    @Override
    protected void onStop() {
        ActivityInfo.stopActivity();
        super.onStop();
        // Pairs with the stop in onStart, so the music is paused exactly while this meeting page
        // is visible.
        if (sourceType == Navigation.TYPE_PHONE_MEETING) {
            MusicUtils.getInstance().startMusic();
        }
    }

    /**
     * Only source types TYPE_CHOL_COOL and TYPE_PHONE_MEETING have a title menu; other types ignore
     * the tap.
     */
    private void onPopupTitleMenu(View view) {
        switch (sourceType) {
            case Navigation.TYPE_CHOL_COOL:
                // A menu with fewer than four entries opens nothing, because the popup fills
                // exactly four fixed views from entries 0 to 3.
                if (caikuMenu == null || caikuMenu.length < 4) {
                    break;
                }
                final PopupWindow menuWindow = new PopupWindow(view.getContext());
                final View menuView = View.inflate(view.getContext(), R.layout.layout_caiku_menu_view, null);
                TextView dingdan_all_tv = (TextView) menuView.findViewById(R.id.menu_title_tv_0);
                TextView dingdan_weibaoxiao_tv = (TextView) menuView.findViewById(R.id.menu_title_tv_1);
                TextView dingdan_yibaoxiao_tv = (TextView) menuView.findViewById(R.id.menu_title_tv_2);
                TextView dingdan_wuxu_tv = (TextView) menuView.findViewById(R.id.menu_title_tv_3);
                dingdan_all_tv.setText(caikuMenu[0]);
                dingdan_weibaoxiao_tv.setText(caikuMenu[1]);
                dingdan_yibaoxiao_tv.setText(caikuMenu[2]);
                dingdan_wuxu_tv.setText(caikuMenu[3]);

                menuWindow.setContentView(menuView);

                menuWindow.setWidth(LayoutParams.WRAP_CONTENT);
                menuWindow.setHeight(LayoutParams.WRAP_CONTENT);
                menuWindow.setOutsideTouchable(true);
                menuWindow.setFocusable(true);

                menuWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));

                // 点击弹窗外部时关闭
                menuWindow.setTouchInterceptor(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            menuWindow.dismiss();
                            return true;
                        }

                        return false;
                    }
                });

                menuWindow.showAsDropDown(view, -getResources().getDimensionPixelSize(R.dimen.popup_caiku_menu_marging), 0);
                // update runs after showAsDropDown, once the popup's WRAP_CONTENT size is known.
                menuWindow.update();
                // Each of the four items does the same thing: it shows its entry as the title,
                // runs caikuCallback formatted with its own index (0 to 3), dismisses the popup
                // and logs one analytics event. Only the label differs between the items.
                menuView.findViewById(R.id.menu_title_tv_0).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                        setmTitle(caikuMenu[0]);
                        String url = CommonUtilities.getFormatJscipt(caikuCallback, false, new String[] { Integer.toString(0) });
                        loadHttpUrl(url);
                        menuWindow.dismiss();

                        // The map uses the label string as its key and MoTCAgent.getUmValue() as
                        // its value, and is sent under the shared order event name.
                        ArrayMap<String,Object> map = new ArrayMap<>();
                        map.put(getString(R.string.label_caiku_dingdan_all),MoTCAgent.getUmValue());
                        MoTCAgent.onEvent(WebViewActivity.this,getString(R.string.event_caiku_dingdan),getString(R.string.label_caiku_dingdan_all),map);
                    }
                });

                menuView.findViewById(R.id.menu_title_tv_1).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                        setmTitle(caikuMenu[1]);
                        String url = CommonUtilities.getFormatJscipt(caikuCallback, false, new String[] { Integer.toString(1) });
                        loadHttpUrl(url);
                        menuWindow.dismiss();


                        ArrayMap<String,Object> map = new ArrayMap<>();
                        map.put(getString(R.string.label_caiku_dingdan_wei_baoxiao),MoTCAgent.getUmValue());
                        MoTCAgent.onEvent(WebViewActivity.this,getString(R.string.event_caiku_dingdan),getString(R.string.label_caiku_dingdan_wei_baoxiao),map);
                    }
                });

                menuView.findViewById(R.id.menu_title_tv_2).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                        setmTitle(caikuMenu[2]);
                        String url = CommonUtilities.getFormatJscipt(caikuCallback, false, new String[] { Integer.toString(2) });
                        loadHttpUrl(url);
                        menuWindow.dismiss();

                        ArrayMap<String,Object> map = new ArrayMap<>();
                        map.put(getString(R.string.label_caiku_dingdan_yi_baoxiao),MoTCAgent.getUmValue());
                        MoTCAgent.onEvent(WebViewActivity.this,getString(R.string.event_caiku_dingdan),getString(R.string.label_caiku_dingdan_yi_baoxiao),map);
                    }
                });

                menuView.findViewById(R.id.menu_title_tv_3).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                        setmTitle(caikuMenu[3]);
                        String url = CommonUtilities.getFormatJscipt(caikuCallback, false, new String[] { Integer.toString(3) });
                        loadHttpUrl(url);
                        menuWindow.dismiss();

                        ArrayMap<String,Object> map = new ArrayMap<>();
                        map.put(getString(R.string.label_caiku_dingdan_wuxu_baoxiao),MoTCAgent.getUmValue());
                        MoTCAgent.onEvent(WebViewActivity.this,getString(R.string.event_caiku_dingdan),getString(R.string.label_caiku_dingdan_wuxu_baoxiao),map);
                    }
                });
                break;
            case Navigation.TYPE_PHONE_MEETING:
                // The meeting title menu has three fixed items. Each one calls the page's
                // contactmenu function with 0, 1 or 2 and then dismisses the popup.
                final PopupWindow menuPopWidow = new PopupWindow(view.getContext());
                final View view2 = View.inflate(view.getContext(), R.layout.layout_title_pop_view, null);

                View frientView = view2.findViewById(R.id.title_pop_frient_container);
                View contactView = view2.findViewById(R.id.title_pop_contact_container);
                View phoneView = view2.findViewById(R.id.title_pop_phone_container);

                menuPopWidow.setContentView(view2);

                menuPopWidow.setWidth(LayoutParams.WRAP_CONTENT);
                menuPopWidow.setHeight(LayoutParams.WRAP_CONTENT);
                menuPopWidow.setOutsideTouchable(true);
                menuPopWidow.setFocusable(true);

                menuPopWidow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));

                // 点击弹窗外部时关闭
                menuPopWidow.setTouchInterceptor(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            menuPopWidow.dismiss();
                            return true;
                        }

                        return false;
                    }
                });

                menuPopWidow.showAsDropDown(view, -getResources().getDimensionPixelSize(R.dimen.popup_title_menu_marging), 0);
                menuPopWidow.update();
                frientView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                        loadHttpUrl("javascript:contactmenu(0)");
                        menuPopWidow.dismiss();
                    }
                });
                contactView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                        loadHttpUrl("javascript:contactmenu(1)");
                        menuPopWidow.dismiss();
                    }
                });
                phoneView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, WebViewActivity.class);
                        loadHttpUrl("javascript:contactmenu(2)");
                        menuPopWidow.dismiss();
                    }
                });
                break;
            default:
                break;
        }

    }

    public void onClickTitleMenu(View view) {
        // onPopupTitleMenu chooses the menu by source type, so for types other than TYPE_CHOL_COOL
        // and TYPE_PHONE_MEETING this tap has no effect.
        onPopupTitleMenu(view);
    }

    public void onClickFilter(View view) {
        // Runs the script that showMenu stored last.
        mWebviewFragment.execJavascript(jscallback);
    }

    public void onBackClick(View view) {
        // Follows the same path as the hardware Back key: the fragment decides whether to go back
        // in history or close.
        if (mWebviewFragment != null) {
            mWebviewFragment.onBackPressed();
        }

    }

    public void onCloseClick(View view) {

        if (close_imageview != null) {
            finish();
        }
    }

    /**
    *在当前webview中加载url或javascript代码
    *@param url: url
    */
    public void loadHttpUrl(final String url)
    {
        // Used both for http URLs and for "javascript:" calls made by the menus. mWebviewFragment
        // must already be set, and the call is ignored while the fragment has no WebView.
        WebView tbsWebView = mWebviewFragment.getmWebView();
        if (tbsWebView != null)
        {
            tbsWebView.loadUrl(url);
        }
    }

    /**
     * For source type TYPE_YIQIANBAO, the right view stays hidden and the filter button is left as
     * it is. For all other types, the right view returns and the filter button is hidden.
     */
    public void hideMenu() {
        if (sourceType == Navigation.TYPE_YIQIANBAO) {
            UiUtilities.setVisibilitySafe(rightView, View.GONE);
        } else {
            UiUtilities.setVisibilitySafe(rightView, View.VISIBLE);
            UiUtilities.setVisibilitySafe(filterView, View.GONE);
        }
    }

    public void showMenu(String name, String callback) {
        // Replaces the right button with a filter button labelled name. hideMenu reverses this for
        // every type except TYPE_YIQIANBAO, which keeps the right button hidden.
        UiUtilities.setVisibilitySafe(rightView, View.GONE);
        UiUtilities.setVisibilitySafe(filterView, View.VISIBLE);
        filterText.setText(name);
        jscallback = callback;
    }

    /**
     * Shows the title menu arrow; the title menu opens only for source types TYPE_CHOL_COOL and
     * TYPE_PHONE_MEETING.
     */
    public void showcontactmenu() {
        UiUtilities.setVisibilitySafe(titleMenu, View.VISIBLE);
    }

    public void hidecontactmenu() {
        UiUtilities.setVisibilitySafe(titleMenu, View.GONE);
    }

    public void showClose() {
    }

    /**
     * There are two share paths. In share-window mode the page's share JSON is parsed into a
     * ShareBean and shown in the share window; an empty JSON does nothing. Otherwise the page is
     * sent as a link message to ForwardMessageActivity.
     */
    private void clickMenuShareFriend() {

        if (isWeixinShowShare) {
            if (!TextUtils.isEmpty(mWebviewFragment.getShareJson())) {
                ShareBean share = new Gson().fromJson(mWebviewFragment.getShareJson(), ShareBean.class);
                ShareUtil.huodongShareWindow(this, share);
            }
        } else {
            // 启动转发界面分享当前页面链接
            Intent intent = new Intent(this, ForwardMessageActivity.class);
            ChatMessageForwardSlink slink = new ChatMessageForwardSlink();
            slink.setmContentType(14);
            String title = mWebviewFragment.getHtmlTitle();
            String desc = mWebviewFragment.getHtmlDes();

            if (!TextUtil.isEmpty(desc)) {
                // The description is trimmed before the emptiness check below, so a
                // whitespace-only value such as "  " becomes "" and is then replaced by the page
                // URL.
                desc = desc.trim();
            }
            if (TextUtils.isEmpty(title)) {
                // A page without a title is shared under the fixed text "分享链接".
                title = "分享链接";
            }
            if (TextUtils.isEmpty(desc)) {
                // 描述为空时使用页面链接
                desc = mWebviewFragment.getHtmlUrl();
            }
            slink.setAlbum(mWebviewFragment.getHtmlImage());
            slink.setDesc(desc);
            slink.setTitle(title);
            slink.setUrl(mWebviewFragment.getHtmlUrl());
            // 将slink 传递到ForwardMessageActivity
            List<ChatMessageForwardSlink> data = new ArrayList<>();
            data.add(slink);
            // ArrayList is Serializable, so the list is passed whole. Request code REQUEST_FORWARD
            // brings the result back through onActivityResult, which forwards it to the fragment.
            intent.putExtra("forwardmessage",(Serializable)data);
            intent.putExtra("extra_type_key",3);
            startActivityForResult(intent, PluginTools.RequestActivityCode.REQUEST_FORWARD);
        }
    }

    /**
     *显示分享按钮，点击后弹出分享窗口
     */
    public void showWeixinShareButton() {
        // Both flags switch on together, so the next right-button tap takes the share path and
        // then opens the share window instead of the forward flow.
        UiUtilities.setVisibilitySafe(rightView, View.VISIBLE);
        isShowShare = true;
        isWeixinShowShare = true;
        rightIv.setImageResource(R.drawable.icon_more_bg);
    }

    /**
     * VISIBLE switches the right button into share mode with the share icon. Any other value turns
     * isShowShare off, so if hideMenu later shows the button again, a tap opens the popup menu.
     * isWeixinShowShare is not changed here.
     */
    public void setShareBtnVisibility(int visibility) {
        UiUtilities.setVisibilitySafe(rightView, visibility);
        if (visibility == View.VISIBLE) {
            isShowShare = true;
            rightIv.setImageResource(R.drawable.webview_share);
        } else {
            isShowShare = false;
        }
    }

}
