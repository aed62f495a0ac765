/*
 * Exposes one Java object to page script in an X5 WebView. Each bridge method packs its string
 * arguments, in declared order, into a new Object array and hands that array to
 * PluginTools.excuteMethod, together with the plugin list and the hosting fragment. The
 * constructor builds the plugin list once from the fragment, a Handler and the WebView, and every
 * later call reuses that same list and fragment. No method inspects, parses or validates its
 * arguments, and no call passes a method name, so what a call actually does is decided inside
 * PluginTools. The dispatcher's return value is never read; the two methods that return something
 * return fixed values.
 */
package com.garnonia.mo.client.module.webview.plugin;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.garnonia.mo.client.module.webview.X5WebViewFragment;
import com.garnonia.mo.client.module.webview.business.webinterface.BaseInterface;
import com.garnonia.mo.client.module.webview.business.webinterface.CholCoolInterface;
import com.garnonia.mo.client.module.webview.business.webinterface.CsmsInterface;
import com.garnonia.mo.client.module.webview.business.webinterface.FreshGuideInterface;
import com.garnonia.mo.client.module.webview.business.webinterface.IMCommonInterface;
import com.garnonia.mo.client.module.webview.utils.PluginTools;
import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * The one instance carries the methods of five feature interfaces plus CommonInterface. Where a
 * name is overloaded, as with the setTitleBarColor and getAddressInfo pairs, the overloads differ
 * only in parameter count and so in the length of the array they forward.
 */
public class MainPlugin implements
		BaseInterface,
		CholCoolInterface,
		CsmsInterface,
		FreshGuideInterface,
		IMCommonInterface,
		CommonInterface {
	/**
	 * Built once in the constructor and never reassigned. The same list instance is passed to
	 * every dispatch and is also handed out by getPluginList, so a change made to it through that
	 * getter also changes what later bridge calls pass to the dispatcher.
	 */
	private final List<BasePlugin> mPluginList;
	/**
	 * The hosting fragment, passed as the last argument of every dispatch. It is held for this
	 * object's whole lifetime, so the fragment stays reachable as long as this bridge is.
	 */
	private final X5WebViewFragment mFragment;

	/**
	 * The handler and web view are used only to build the plugin list and are not stored. The
	 * fragment is both stored and passed to getPluginList directly.
	 */
	public MainPlugin(X5WebViewFragment fragment, Handler handler, WebView webView) {
		mFragment = fragment;
		mPluginList = PluginTools.getPluginList(fragment, handler, webView);
	}

    /**
     * 获取Plugin类集合
     * @return 返回插件集合
     */
    public List<BasePlugin> getPluginList() {
        // Returns the field itself rather than a copy, so callers share the very list that every
        // dispatch uses.
        return mPluginList;
    }
    
	@Override
	@JavascriptInterface
	public void test(){
		// Zero-argument bridges still pass a freshly created empty array rather than null. The
		// dispatcher therefore always receives a non-null array whose length equals the argument
		// count, here 0.
		Object[] params = {};
		// The third argument is null at every excuteMethod call in this class, and the fragment is
		// always fourth, so call sites differ only in the array they pass.
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void confirm(String paramters, String callback) {
		// Arguments keep their declared order: index 0 holds paramters and index 1 holds callback.
		// Swapping the entries would move each value to the other position as seen by the
		// dispatcher.
		Object[] params = { paramters, callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void setParam(String parameters) {
		Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void setEoaParam(String parameters) {
		Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void setHomeTitle(String parameters, String text, String backgroundColor, String callback) {
		// Four strings go out in the order parameters, text, backgroundColor, callback. The colour
		// is forwarded as text and not parsed here, so a malformed value passes through unchanged.
		Object[] params = { parameters, text, backgroundColor, callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void changeTitle(String parameters) {
		Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void hideMenu() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void setTitleBarVisibility(String visiabled) {
		// The visibility flag arrives as a string, not a boolean, and is forwarded as given. No
		// conversion or default is applied at this layer.
		Object[] params = { visiabled };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	public void goStaffDetails(String parameters) {
		Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void setTitleBarColor(String color, String callback) {
		// This two-argument overload builds a two-element array, and the one below builds a
		// one-element array. The array length is the only difference between them at the
		// excuteMethod call: for example, 2 for ("#fff", "cb") and 1 for ("#fff").
		Object[] params = { color, callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	public void setTitleBarColor(String color) {
		Object[] params = { color };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getClientVersion(String callback) {
		Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void loadFinish() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void goBackWorkPlace() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void setTitle(String title) {
		Object[] params = { title };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void goToBack() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public boolean goBack() {
		Object[] params = {};
		// The dispatcher's outcome is discarded and false is returned on every call, so this value
		// never tells the caller whether the back action was handled.
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
		return false;
	}

	@Override
	@JavascriptInterface
	public void onAddText(String title, String showKeyboard) {
		// showKeyboard is also a string rather than a boolean, so page script may pass any text
		// and it reaches the dispatcher as written.
		Object[] params = { title, showKeyboard };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void startVoiceIdentify(String callback) {
		Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void stopVoiceIdentify() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void showMenu(String paramter, String cb) {
		Object[] params = { paramter, cb };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void toWLT(String params) {
		Object[] param = { params };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getPhoto(String callback) {
		Object[] param = { callback };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getPhotoSource(String callback) {
		Object[] param = { callback };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getDeviceInfo(String callback) {
		Object[] param = { callback };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getPhoneNumber(String callback) {
		Object[] param = { callback };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void alert(String msg) {
		Object[] param = { msg };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void reload() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getSysVerison(String callback) {
		Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getDeviceNameAndVersion(String callback) {
		Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void goModifyPwdPage() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public String getJavascriptCallback() {
		Object[] params = {};
		// The dispatch result is ignored and an empty string is returned on every call. No value
		// produced during the dispatch can reach the page through this return.
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
		return "";
	}

	@Override
	@JavascriptInterface
	public void WltGoCaiku() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void showKeyBoard() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void hideKeyBoard() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void href(String params) {
		Object[] param = { params };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void showWarnHUD(String params) {
		// The array is named params1 only because the parameter already uses the name params. It
		// still holds a single element at index 0.
		Object[] params1 = { params };
		PluginTools.excuteMethod(mPluginList, params1, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getHeadImage(String dataString) {
		Object[] param = { dataString };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void hrefLocal(String params) {
		Object[] param = { params };
		PluginTools.excuteMethod(mPluginList, param, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void CallPhone(String param) {
		Object[] params = { param };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void CopyText(String username, String phonenumber) {
		// username sits at index 0 and phonenumber at index 1. Nothing here joins or formats them
		// before forwarding.
		Object[] params = { username, phonenumber };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void AddContact(String param, String params) {
		Object[] parameters = { param, params };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void OpenBrows(String param) {
		Object[] parameters = { param };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void location(String param, String params) {
		Object[] parameters = { param, params };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void GetParam(String param) {
		Object[] parameters = { param };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void GetEoaParam(String param) {
		Object[] parameters = { param };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void searchcontact(String code, String callback) {
		// The search bridges below each forward a query value followed by a callback name, always
		// as a two-element array with the callback at index 1.
		Object[] parameters = { code, callback };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void searchfriend(String parameter, String callback) {
		Object[] parameters = { parameter, callback };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void searchphonecontact(String parameter, String callback) {
		Object[] parameters = { parameter, callback };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void searchcontactdetails(String parameters, String callback) {
		Object[] params = { parameters, callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void showcontactmenu() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void hidecontactmenu() {
		Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void lastLoadURL(String holder) {
		Object[] params = { holder };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void isPamo(String holder) {
		Object[] params = { holder };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void qrCodeScan(String holder) {
		Object[] params = { holder };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void previewFiles(String filepath, String callback) {
		// From here on the arrays are declared final. This has no effect on behaviour, since each
		// array is used once and is not captured by any inner class.
		final Object[] params = { filepath, callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void shareGlobel(String title, String content, String url,
			String imgUrl, String type, String paramsId, String shareTo,
			String callBack) {
		// Eight strings are forwarded, from title at index 0 through callBack at index 7. Only
		// their positions reach the dispatcher, not their names, so reordering this list changes
		// what each position carries.
		final Object[] params = { title, content, url, imgUrl, type, paramsId,
				shareTo, callBack };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void locationServicesEnabled(String parameters) {
		final Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void startLocation(String parameters) {
		final Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void queryMoDeviceId(String callback) {
		final Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void startUploadThirdPartRequestLog(String startdate,
			String starttime, String enddate, String endtime) {
		// Dates and times arrive as four separate strings and are forwarded unparsed, so nothing
		// here checks that the end comes after the start.
		final Object[] params = { startdate, starttime, enddate, endtime };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void endUploadThirdPartRequestLog(String startdate,
			String starttime, String enddate, String endtime, String callBack) {
		// Carries the same four date and time strings as the start call, plus callBack as a fifth
		// element. This class keeps no state between the two calls, so nothing here links an end
		// to a preceding start.
		final Object[] params = { startdate, starttime, enddate, endtime,
				callBack };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void openFCSMap(String callback) {
		final Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void toNavigation(String longitude, String latitude,
			String destination, String distination) {
		// Coordinates travel as strings at indexes 0 and 1, and both destination and distination
		// are forwarded, at indexes 2 and 3. hotelLocation below builds an identical four-element
		// array, so within this class the two methods differ only by name.
		final Object[] params = { longitude, latitude, destination, distination };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void hotelLocation(String longitude, String latitude,
			String destination, String distination) {
		final Object[] params = { longitude, latitude, destination, distination };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void toAgenda(String title, String body, String startTime,
			String type, String callback) {
		final Object[] params = { title, body, startTime, type, callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void getAddressInfo(String parameters, String placeHolder,
			String starttime, String endtime, String type,
			String approvalLeaveFlag, String callback) {
		// This is the seven-argument overload. The three-argument one below shares parameters,
		// placeHolder and approvalLeaveFlag but puts approvalLeaveFlag at index 2 instead of 5. An
		// array length of 7 versus 3 is therefore what separates the two layouts.
		final Object[] params = { parameters, placeHolder, starttime, endtime,
				type, approvalLeaveFlag, callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getAddressInfo(String parameters, String placeHolder, String approvalLeaveFlag) {
		final Object[] params = { parameters, placeHolder, approvalLeaveFlag };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void toEpay(String iden, String tranAmount, String flightString, String sn) {
		// The amount stays a string and is neither parsed nor range-checked before forwarding.
		// toEpayTicket below inserts fields at index 3, which shifts sn from index 3 to index 4.
		final Object[] params = { iden, tranAmount, flightString, sn };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void toEpayTicket(String iden, String tranAmount,
			String flightString, String fields, String sn) {
		final Object[] params = { iden, tranAmount, flightString, fields, sn };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void switchActionForCsms(String params) {
		final Object[] parameters = { params };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void setHtmlInfo(String title, String content, String btnName) {
		// Three strings go out in the order title, content, btnName. setHtmlTitle below sends only
		// a title, as a one-element array.
		final Object[] params = { title, content, btnName };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void setHtmlTitle(String title) {
		final Object[] params = { title };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void goAttentionView(String parameters) {
		final Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void showHideShareButton(String show, String callBack, String shareTitle,
			String sourceId2) {
		// show is a string, not a boolean, and goes out as given alongside the callback, title and
		// sourceId2, at indexes 0 to 3.
		final Object[] params = { show, callBack, shareTitle, sourceId2 };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public synchronized void getPaimSession(String parameters) {
		final Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void onBack() {
		// Like goBack and goToBack, this sends an empty array, but it returns nothing to the page.
		final Object[] params = {  };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void userHeadImgUrl(String ownbitmap, String otherbitmap) {
		final Object[] params = { ownbitmap, otherbitmap };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void backToHome() {
		final Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void shareHelper(String jsonString) {
		final Object[] parameters = { jsonString };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void hideLoading() {
		final Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void showLoading() {
		final Object[] params = {};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void sendTalkingData(String eventId, String eventLabel) {
		final Object[] params = { eventId, eventLabel };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getPasession(String callbackName) {
		final Object[] parameters = { callbackName };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void openCardOCR(String callBack) {
		final Object[] params = {callBack};
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void openBankCardOCR(String parameter) {
		final Object[] params = { parameter };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void printScreen(String callback) {
		final Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getMacAddress(String callback) {
		final Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void openMapApp(String parameters, String srcPoint, String destPoint) {
		// parameters, srcPoint and destPoint go out at indexes 0, 1 and 2. The points stay strings
		// and are not split into coordinates here.
		final Object[] params = { parameters, srcPoint, destPoint };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void backLoginView(String parameters) {
		final Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getPhotos(String parameters) {
		final Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void toNativeUcar(String tourtime, String password) {
		final Object[] params = { tourtime, password };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void goToUcarOrderDetail(String tourtime, String orderId,
			String password) {
		// orderId sits between tourtime and password, so password is at index 2 here but at index
		// 1 in toNativeUcar above.
		final Object[] params = { tourtime, orderId, password };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void queryNativeFontSize(String callback) {
		final Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}
	
	@Override
	@JavascriptInterface
	public void getQualityPhoto(String filepath, String params,
			String minScale, String minSize, String scaleRate,
			String callback){
		// Six strings are forwarded, including minScale, minSize and scaleRate. These stay
		// unparsed text, and no numeric bounds are applied to them at this layer.
		final Object[] parameters = { filepath, params, minScale, minSize, scaleRate, callback };
		PluginTools.excuteMethod(mPluginList, parameters, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getLoginInfo(String callback) {
		final Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getPersonInfo(String callback) {
		final Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getWifiInformation(String callback) {
		final Object[] params = { callback };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

	@Override
	@JavascriptInterface
	public void getTicket(String parameters) {
		// Like the other single-argument bridges, this forwards a one-element array. The class
		// keeps no per-call state, so calls share nothing apart from the plugin list and the
		// fragment.
		final Object[] params = { parameters };
		PluginTools.excuteMethod(mPluginList, params, null, mFragment);
	}

}
