/*
 * Turns HttpResponse objects from contact requests into a ContactProcessResult and copies the
 * returned user fields onto FriendsContact objects. Each process method acts only on an
 * HttpActionResponse with state code 200, and in three of them also requires String data; it
 * parses that as JSON, requires the JSON "code" to be 200 and then reads "body", either through
 * one of the two parser methods or inline. State code -1 is reported as a network problem, and a
 * parse failure is caught and reported as bad server data, both with result code 500.
 */
package com.pingan.paimkit.module.contact.http;

import android.text.TextUtils;

import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能: 联系人 http 返回值解析
 */
public class UserUtil {
    private static final String TAG = UserUtil.class.getSimpleName();

    /**
     * 搜索详情解析
     *
     * @param httpResponse
     * @param mFriendsContact
     * @return
     */
    public ContactProcessResult processingSelectContact(HttpResponse httpResponse, FriendsContact mFriendsContact) {
        // Starts as 500 "未知异常", which is what comes back when the response is not an
        // HttpActionResponse or its state code is neither 200 with String data nor -1, for example
        // state 404.
        ContactProcessResult mResult = new ContactProcessResult(500, "未知异常");
        if (httpResponse instanceof HttpActionResponse) {
            HttpActionResponse mActionResponse = (HttpActionResponse) httpResponse;
            Object responseData = mActionResponse.getResponseData();
            if (200 == mActionResponse.getStateCode() && responseData instanceof String) {
                try {
                    // 解析返回的 JSON 字符串
                    JSONObject json = new JSONObject((String) responseData);
                    // A missing code reads as 0 and takes the server-error branch; a missing body
                    // reads as "" and makes the JSONObject constructor throw, which lands in the
                    // catch.
                    if (200 == json.optInt("code", 0)) {
                        JSONObject bodyJson = new JSONObject(json.optString("body"));
                        parserUserCommonData(bodyJson, mFriendsContact);
                        mResult.setmResultCode(200);
                        mResult.setmMassage("成功");
                    } else {
                        mResult.setmResultCode(500);
                        mResult.setmMassage("服务器出现了异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mResult.setmResultCode(500);
                    mResult.setmMassage("服务器返回的数据出现问题");
                }
            } else if (mActionResponse.getStateCode() == -1) {
                mResult.setmResultCode(500);
                mResult.setmMassage("网络出现问题，请检查一下您的网络");
            }
        }
        return mResult;
    }

    /**
     * 根据username查询用户信息
     *
     * @param httpResponse
     */
    public ContactProcessResult processQueryUserByMix(HttpResponse httpResponse, List<FriendsContact> data) {
        PALog.d(TAG, "processQueryUserByMix .. httpResponse: " + httpResponse);
        // Same default as processingSelectContact, returned unchanged for responses that match no
        // branch below.
        ContactProcessResult mResult = new ContactProcessResult(500, "未知异常");
        if (httpResponse instanceof HttpActionResponse) {
            HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
            if (httpResponse.getStateCode() == 200 && actionResponse.getResponseData() instanceof String) {
                try {
                    JSONObject mJson = new JSONObject(actionResponse.getResponseData().toString());
                    // 请求成功
                    if (200 == mJson.optInt("code", 0)) {
                        // 解析查询到的联系人列表
                        if (!TextUtils.isEmpty(mJson.optString("body"))) {
                            // A missing or empty body skips parsing but still reports success with
                            // nothing added. Contacts are appended to the caller's list, which is
                            // not cleared first; a null list makes add throw, and the catch
                            // reports a data error.
                            JSONArray array = new JSONArray(mJson.optString("body"));
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    // optJSONObject returns null for an element that is not an
                                    // object; parserUserCommonData then sets nothing, yet an empty
                                    // FriendsContact is still added, so data grows by exactly
                                    // array.length().
                                    JSONObject jsonObject = array.optJSONObject(i);
                                    FriendsContact friendsContact = new FriendsContact();
                                    parserUserCommonData(jsonObject, friendsContact);
                                    data.add(friendsContact);
                                }
                            }
                        }
                        mResult.setmMassage("成功");
                        mResult.setmResultCode(200);
                    } else {
                        mResult.setmResultCode(500);
                        mResult.setmMassage("服务器出现了异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mResult.setmResultCode(500);
                    mResult.setmMassage("服务器返回的数据出现问题");
                }
            }
            // 出现网络问题
            else if (httpResponse.getStateCode() == -1) {
                mResult.setmResultCode(500);
                mResult.setmMassage("网络出现问题，请检查一下您的网络");
            }
        }
        return mResult;
    }

    public ContactProcessResult processQueryUserByCustomID(HttpResponse httpResponse, FriendsContact contact) {
        PALog.d(TAG, "processQueryUserByCustomID .. httpResponse: " + httpResponse);
        ContactProcessResult mResult = new ContactProcessResult(500, "未知异常");
        if (httpResponse instanceof HttpActionResponse) {
            HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
            if (httpResponse.getStateCode() == 200 && actionResponse.getResponseData() instanceof String) {
                try {
                    JSONObject mJson = new JSONObject(actionResponse.getResponseData().toString());
                    // 请求成功
                    if (200 == mJson.optInt("code", 0)) {
                        // 解析查询到的联系人信息
                        JSONObject body = new JSONObject(mJson.optString("body"));
                        if (body != null) parserUserCustomidSearchResult(body, contact);

                        mResult.setmMassage("成功");
                        mResult.setmResultCode(200);
                    } else {
                        mResult.setmResultCode(500);
                        // On failure the server's own message text is passed on, or "" if it is
                        // absent, instead of a fixed string.
                        mResult.setmMassage(mJson.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mResult.setmResultCode(500);
                    mResult.setmMassage("服务器返回的数据出现问题");
                }
            }
            // 出现网络问题
            else if (httpResponse.getStateCode() == -1) {
                mResult.setmResultCode(500);
                mResult.setmMassage("网络出现问题，请检查一下您的网络");
            }
        }
        return mResult;
    }

    /**
     * 添加好友
     *
     * @param httpResponse
     * @return
     */
    public ContactProcessResult processAddFriendResponse(HttpResponse httpResponse, FriendsContact contact, String subscriptionStatus, String nickName, String groupName) {
        // Built with the no-argument constructor, so when the JSON code is not 200 nothing is set
        // and the caller gets whatever defaults ContactProcessResult has.
        ContactProcessResult mProcessResult = new ContactProcessResult();
        // Only the state code is checked here, not the data type: String.valueOf turns any data
        // into text, and null data becomes "null", which fails to parse and lands in the catch.
        if (httpResponse instanceof HttpActionResponse && httpResponse.getStateCode() == 200) {
            HttpActionResponse httpActionResponse = (HttpActionResponse) httpResponse;
            try {
                String result = String.valueOf(httpActionResponse.getResponseData());
                // 进行字符串解析 继续好友添加流程
                JSONObject mJson = new JSONObject(result);
                if (mJson.optInt("code", 0) == 200) {
                    JSONObject bodyJson = new JSONObject(mJson.optString("body"));
                    // Keys map onto differently named setters: rosterstatus to subscription,
                    // albumurl to image path, name to nickname, signature to sign content, group
                    // to contact group; each missing key becomes "".
                    contact.setRegion(bodyJson.optString("region", ""));
                    contact.setSubscription(bodyJson.optString("rosterstatus", ""));
                    contact.setSex(bodyJson.optString("sex", ""));
                    contact.setHeartid(bodyJson.optString("heartid", ""));
                    contact.setAuthImgUrl(bodyJson.optString("authImgUrl", ""));
                    contact.setImagePath(bodyJson.optString("albumurl", ""));
                    contact.setNickname(bodyJson.optString("name", ""));
                    contact.setAuthInfo(bodyJson.optString("authInfo", ""));
                    contact.setSignContent(bodyJson.optString("signature", ""));
                    contact.setContactGroup(bodyJson.optString("group", ""));
                    contact.setSource(bodyJson.optString("source", ""));
                    mProcessResult.setmResultCode(200);
                    mProcessResult.setmMassage("成功");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mProcessResult.setmResultCode(500);
                mProcessResult.setmMassage("后台返回的数据有问题，解析出错");
            }
        } else if (httpResponse.getStateCode() == -1) {
            mProcessResult.setmResultCode(500);
            mProcessResult.setmMassage("网络出现问题，请检查一下您的网络");
        }
        return mProcessResult;
    }

    /**
     * 解析用户信息,赋值好友信息
     *
     * @param jsonObject
     */
    public void parserUserCommonData(JSONObject jsonObject, FriendsContact friendsContact) {
        // A null object leaves the contact untouched; otherwise every listed field is overwritten,
        // with "" for each missing key, so no earlier value survives.
        if (jsonObject != null) {
            // 解析联系人信息
            friendsContact.setImagePath(jsonObject.optString("albumurl", ""));
            friendsContact.setEmail(jsonObject.optString("email", ""));
            friendsContact.setHeartid(jsonObject.optString("heartid", ""));
            friendsContact.setMobilePhone(jsonObject.optString("mobilephone", ""));
            friendsContact.setNickname(jsonObject.optString("name", ""));
            // realname feeds the remark name, while name feeds the nickname.
            friendsContact.setRemarkName(jsonObject.optString("realname", ""));
            friendsContact.setRegion(jsonObject.optString("region", ""));
            friendsContact.setSex(jsonObject.optString("sex", ""));
            friendsContact.setSignContent(jsonObject.optString("signature", ""));
            friendsContact.setUsername(jsonObject.optString("username", ""));
            //认证信息
            friendsContact.setAuthInfo(jsonObject.optString("authInfo", ""));
            //认证图片地址
            friendsContact.setAuthImgUrl(jsonObject.optString("authImgUrl", ""));
            friendsContact.setSubscription(jsonObject.optString("sub", ""));
        }
    }

    /**
     * Same mapping as parserUserCommonData except that authInfo and authImgUrl are not read, so
     * those fields keep whatever the contact already held.
     */
    public void parserUserCustomidSearchResult(JSONObject body, FriendsContact friendsContact) {
        if (body != null) {
            // 解析联系人信息
            friendsContact.setUsername(body.optString("username", ""));
            friendsContact.setImagePath(body.optString("albumurl", ""));
            friendsContact.setEmail(body.optString("email", ""));
            friendsContact.setHeartid(body.optString("heartid", ""));
            friendsContact.setMobilePhone(body.optString("mobilephone", ""));
            friendsContact.setNickname(body.optString("name", ""));
            friendsContact.setRemarkName(body.optString("realname", ""));
            friendsContact.setRegion(body.optString("region", ""));
            friendsContact.setSex(body.optString("sex", ""));
            friendsContact.setSignContent(body.optString("signature", ""));
            friendsContact.setUsername(body.optString("username", ""));
            friendsContact.setSubscription(body.optString("sub", ""));
        }
    }
}
