/*
 * Sends profile edits and company disband or quit requests for the logged-in user, and fetches any
 * user's profile, through one shared instance. Each write method fills a new UserInfoRequestBean
 * with the IM username and the edited values, passes it to a fresh UserInfoHttpManager, and maps
 * the BaseResult code onto UserInfolistener.onSetUserInfoFinish as (success, code). getUserInfo
 * parses the JSON reply with Gson into a UserInfoBean and copies it into a FriendsContact that
 * refreshes the local contact, group-member and own-profile stores before it reports to
 * UserInfoResponseListener. The instance holds no other fields, so its methods may be called in
 * any order.
 */
package com.garnonia.mo.client.module.mologin.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.module.enterprise.httpmanager.UserInfoHttpManager;
import com.garnonia.mo.client.module.enterprise.listener.UserInfoResponseListener;
import com.garnonia.mo.client.module.enterprise.listener.UserInfolistener;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.bean.UserInfoBean;
import com.garnonia.mo.client.module.mologin.bean.UserInfoRequestBean;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.mo.volley.volley.base.BaseResult;
import com.pingan.mo.volley.volley.base.HttpError;
import com.pingan.mo.volley.volley.base.HttpResult;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class UserInfoPresenter {

    /**
     * Held in a volatile field so that the double-checked locking in getInstance never hands out a
     * reference before the constructor has finished.
     */
    private volatile static UserInfoPresenter sUserInfoPresenter;

    public static UserInfoPresenter getInstance() {
        if (sUserInfoPresenter == null) {
            synchronized (UserInfoPresenter.class) {
                // Checked again under the class lock because two threads can both pass the first
                // check; only the first thread to take the lock creates the instance.
                if (sUserInfoPresenter == null) {
                    sUserInfoPresenter = new UserInfoPresenter();
                }
            }
        }

        return sUserInfoPresenter;
    }

    /**
     * 个人中心修改生日
     *
     * @param birthday
     * @param listener
     */
    public void setBirthday(String birthday, final UserInfolistener listener) {

        // The target account is always the logged-in IM username, never a parameter, so this
        // changes only the current user's own birthday.
        UserInfoRequestBean requestBean = new UserInfoRequestBean();
        requestBean.username = IMClientConfig.getInstance()
                .getUsername();
        requestBean.birthday = birthday;

        UserInfoHttpManager userInfoHttpManager = new UserInfoHttpManager();
        userInfoHttpManager.setBirthday(requestBean, new HttpResult<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                // A null result gives no server code to read, so it is reported the same way as a
                // transport error.
                if (result != null) {

                    String code = result.getCode();

                    if (listener != null) {
                        // The business code is compared as text: "200" gives (true, 200), while
                        // for example "500" gives (false, 500) through Integer.parseInt, so any
                        // other code must be numeric text.
                        if (Integer.toString(HttpURLConnection.HTTP_OK).equals(
                                code)) {
                            listener.onSetUserInfoFinish(true,
                                    HttpURLConnection.HTTP_OK);
                        } else {
                            listener.onSetUserInfoFinish(false,
                                    Integer.parseInt(code));
                        }
                    }
                } else {

                    if (listener != null) {
                        // 1111 is the fixed failure code this class reports whenever no server
                        // code is available.
                        listener.onSetUserInfoFinish(false, 1111);
                    }
                }

            }

            @Override
            public void onError(HttpError error) {
                // The HttpError itself is not passed on; the listener sees only the same 1111
                // failure as for a null result.
                if (listener != null) {
                    listener.onSetUserInfoFinish(false, 1111);
                }
            }
        });

    }

    /**
     * 个人中心修改性别
     *
     * @param sex
     * @param listener
     */
    public void setSex(String sex, final UserInfolistener listener) {
        // The request has the same shape and the result the same mapping as setBirthday, with only
        // the sex field filled besides the username.
        UserInfoRequestBean requestBean = new UserInfoRequestBean();
        requestBean.username = IMClientConfig.getInstance()
                .getUsername();
        requestBean.sex = sex;

        UserInfoHttpManager userInfoHttpManager = new UserInfoHttpManager();
        userInfoHttpManager.setSex(requestBean, new HttpResult<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {

                    String code = result.getCode();

                    if (listener != null) {
                        if (Integer.toString(HttpURLConnection.HTTP_OK).equals(
                                code)) {
                            listener.onSetUserInfoFinish(true,
                                    HttpURLConnection.HTTP_OK);
                        } else {
                            listener.onSetUserInfoFinish(false,
                                    Integer.parseInt(code));
                        }
                    }
                } else {

                    if (listener != null) {
                        listener.onSetUserInfoFinish(false, 1111);
                    }
                }

            }

            @Override
            public void onError(HttpError error) {
                if (listener != null) {
                    listener.onSetUserInfoFinish(false, 1111);
                }
            }
        });

    }

    /**
     * Sent as smsType by disbandCompany; quitCompany instead takes its SMS type from the caller.
     */
    public static final String SMS_TYPE_DISMISS = "6";


    /**
     * 解散公司
     *
     * @param companyId
     * @param mobilephone
     * @param smsValidCode
     * @param listener
     */
    public void disbandCompany(String companyId, String mobilephone, String smsValidCode,
                               final UserInfolistener listener) {
        // The phone number and SMS code come from the caller and the username from the IM session;
        // the reply maps onto the listener as in setBirthday.
        UserInfoRequestBean requestBean = new UserInfoRequestBean();
        requestBean.username = IMClientConfig.getInstance().getUsername();
        requestBean.companyId = companyId;
        requestBean.mobilephone = mobilephone;
        requestBean.smsValidCode = smsValidCode;
        requestBean.smsType = SMS_TYPE_DISMISS;
        UserInfoHttpManager userInfoHttpManager = new UserInfoHttpManager();
        userInfoHttpManager.disbandCompany(requestBean, new HttpResult<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {

                    String code = result.getCode();

                    if (listener != null) {
                        if (Integer.toString(HttpURLConnection.HTTP_OK).equals(code)) {
                            listener.onSetUserInfoFinish(true, HttpURLConnection.HTTP_OK);
                        } else {
                            listener.onSetUserInfoFinish(false, Integer.parseInt(code));
                        }
                    }
                } else {

                    if (listener != null) {
                        listener.onSetUserInfoFinish(false, 1111);
                    }
                }

            }

            @Override
            public void onError(HttpError error) {
                if (listener != null) {
                    listener.onSetUserInfoFinish(false, 1111);
                }
            }
        });
    }

    /**
     * 退出公司
     *
     * @param companyId
     * @param mobilephone
     * @param smsValidCode
     * @param smsType
     * @param listener
     */
    public void quitCompany(String companyId, String mobilephone, String smsValidCode, String smsType,
                            final UserInfolistener listener) {
        UserInfoRequestBean requestBean = new UserInfoRequestBean();
        requestBean.username = IMClientConfig.getInstance().getUsername();
        requestBean.companyId = companyId;
        requestBean.mobilephone = mobilephone;
        requestBean.smsValidCode = smsValidCode;
        // Unlike disbandCompany, the SMS type is whatever the caller passes.
        requestBean.smsType = smsType;
        UserInfoHttpManager userInfoHttpManager = new UserInfoHttpManager();
        userInfoHttpManager.quitCompany(requestBean, new HttpResult<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {

                    String code = result.getCode();

                    if (listener != null) {
                        if (Integer.toString(HttpURLConnection.HTTP_OK).equals(code)) {
                            listener.onSetUserInfoFinish(true, HttpURLConnection.HTTP_OK);
                        } else {
                            listener.onSetUserInfoFinish(false, Integer.parseInt(code));
                        }
                    }
                } else {

                    if (listener != null) {
                        listener.onSetUserInfoFinish(false, 1111);
                    }
                }

            }

            @Override
            public void onError(HttpError error) {
                if (listener != null) {
                    listener.onSetUserInfoFinish(false, 1111);
                }
            }
        });
    }


    /**
     * 获取个人信息
     *
     * @param username
     * @param listener
     */
    public void getUserInfo(final String username, final UserInfoResponseListener listener) {
        UserInfoRequestBean requestBean = new UserInfoRequestBean();
        // Both username fields name the looked-up user, who may be someone other than the
        // logged-in account.
        requestBean.username = username;
        requestBean.usernameRoster = username;

        // The company and organization ids come from the login result cached for the current IM
        // user, not for the looked-up one; with no cached result or body they stay unset.
        RegisterOrLoginResultBean resultBean = LoginPresenter.getInstance().getLoginResult(IMClientConfig.getInstance()
                .getUsername());

        if (resultBean != null && resultBean.body != null) {
            requestBean.companyId = String.valueOf(resultBean.body.getCompanyId());

            requestBean.organizeId = String.valueOf(resultBean.body.getOrganizeId());
        }

        UserInfoHttpManager userInfoHttpManager = new UserInfoHttpManager();
        userInfoHttpManager.getUserInfo(requestBean, new HttpSimpleListener() {

            @Override
            public void onHttpFinish(HttpResponse response) {

                // Any exception while reading the reply, such as malformed JSON, or an empty
                // "body" that Gson turns into a null bean so the first field read throws, lands in
                // the catch and ends in the 1111 failure callback below.
                try {
                    if (response != null) {
                        // The transport status must be 200 before the body is read; the JSON
                        // "code" field is a separate business code checked later.
                        if (HttpURLConnection.HTTP_OK == (response.getStateCode())) {
                            // Only an HttpActionResponse has its data read as a String here; other
                            // response types fall through to the failure callback.
                            if (response instanceof HttpActionResponse) {

                                String result = (String) ((HttpActionResponse) response)
                                        .getResponseData();
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsonObject = new JSONObject(
                                            result);
                                    // optInt gives 0 when "code" is missing or not a number, so
                                    // such a reply counts as a failure but still reaches the
                                    // listener with its parsed bean.
                                    int code = jsonObject.optInt("code");
                                    String body = jsonObject.optString("body");
                                    UserInfoBean userBean = new Gson()
                                            .fromJson(body,
                                                    UserInfoBean.class);

                                    // A fresh contact is built on every call, so any field the
                                    // bean does not supply keeps the default of a new
                                    // FriendsContact.
                                    FriendsContact friendsContact = null;
                                    if (null == friendsContact) {
                                        friendsContact = new FriendsContact();
                                    }

                                    // The contact is keyed by the requested username, not by any
                                    // name found in the reply.
                                    friendsContact
                                            .setUsername(username);
                                    friendsContact
                                            .setImagePath(userBean.albumUrl);
                                    friendsContact
                                            .setNickname(userBean.name);
                                    friendsContact.setSex(userBean.sex);
                                    friendsContact
                                            .setCompanyName(userBean.companyName);
                                    friendsContact.setMobilePhone(userBean
                                            .mobilePhone);
                                    friendsContact.setOrgNameList(userBean.orgNameList);

                                    friendsContact.setDeptName(userBean.orgName);

                                    // seniorManager is an integer flag: 1 maps to true and every
                                    // other value to false.
                                    friendsContact.setSeniorManager(1 == userBean.seniorManager);

                                    friendsContact.setEmploymentNo(userBean.employmentNo);
                                    // The own-profile store changes only for the logged-in user,
                                    // matched ignoring case, so a lookup of "ABC" while signed in
                                    // as "abc" still updates it.
                                    if (HttpURLConnection.HTTP_OK == code
                                            && PMDataManager.getInstance().getUsername().equalsIgnoreCase(username)) {
                                        PMDataManager.getInstance()
                                                .updateUserInformation(friendsContact);
                                    }

                                    // The local contact, group-member and own-profile records are
                                    // written only when the business code is 200.
                                    if (HttpURLConnection.HTTP_OK == code) {
                                        PMContactManager.getInstance()
                                                .insertOrUpdateFriendContact(
                                                        friendsContact);
                                        //更新群成员信息。
                                        PMGroupManager.getInstance().updateGroupMember(friendsContact);
                                    }

                                    // On a business failure the listener still receives the parsed
                                    // bean together with the server's code.
                                    if (HttpURLConnection.HTTP_OK == code) {
                                        if (listener != null) {
                                            listener.onGetUserInfoFinish(true, userBean, HttpURLConnection.HTTP_OK);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onGetUserInfoFinish(false, userBean, code);
                                        }
                                    }

                                    // Returning here stops the fallback failure callback below
                                    // from firing after a reply has been parsed.
                                    return;

                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on a null response, a non-200 transport status, a response that is not
                // an HttpActionResponse, an empty body or a caught exception, always with a null
                // bean and code 1111.
                if (listener != null) {
                    listener.onGetUserInfoFinish(false, null, 1111);
                }

            }

        });

    }

    /**
     * 修改个人头像
     *
     * @param albumurl
     * @param listener
     */
    public void setHeadImage(String albumurl, final UserInfolistener listener) {
        // The new avatar URL is sent for the logged-in user, and the result maps onto the listener
        // exactly as in setBirthday.
        UserInfoRequestBean requestBean = new UserInfoRequestBean();
        requestBean.username = IMClientConfig.getInstance()
                .getUsername();
        requestBean.albumurl = albumurl;

        UserInfoHttpManager userInfoHttpManager = new UserInfoHttpManager();
        userInfoHttpManager.setHeadImage(requestBean, new HttpResult<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {

                if (result != null) {

                    String code = result.getCode();

                    if (listener != null) {
                        if (Integer.toString(HttpURLConnection.HTTP_OK).equals(
                                code)) {
                            listener.onSetUserInfoFinish(true,
                                    HttpURLConnection.HTTP_OK);
                        } else {
                            listener.onSetUserInfoFinish(false,
                                    Integer.parseInt(code));
                        }
                    }
                } else {

                    if (listener != null) {
                        listener.onSetUserInfoFinish(false, 1111);
                    }
                }
            }

            @Override
            public void onError(HttpError error) {
                if (listener != null) {
                    listener.onSetUserInfoFinish(false, 1111);
                }

            }

        });

    }

    /**
     * 个人中心修改姓名
     *
     * @param name
     * @param listener
     */
    public void setName(String name, final UserInfolistener listener) {
        // Renames the logged-in user; the result maps onto the listener as in setBirthday, with
        // 1111 for a null result or a transport error.
        UserInfoRequestBean requestBean = new UserInfoRequestBean();
        requestBean.username = IMClientConfig.getInstance()
                .getUsername();
        requestBean.name = name;

        UserInfoHttpManager userInfoHttpManager = new UserInfoHttpManager();
        userInfoHttpManager.setName(requestBean, new HttpResult<BaseResult>() {

            @Override
            public void onSuccess(BaseResult result) {
                if (result != null) {

                    String code = result.getCode();

                    if (listener != null) {
                        if (Integer.toString(HttpURLConnection.HTTP_OK).equals(
                                code)) {
                            listener.onSetUserInfoFinish(true,
                                    HttpURLConnection.HTTP_OK);
                        } else {
                            listener.onSetUserInfoFinish(false,
                                    Integer.parseInt(code));
                        }
                    }
                } else {

                    if (listener != null) {
                        listener.onSetUserInfoFinish(false, 1111);
                    }
                }

            }

            @Override
            public void onError(HttpError error) {
                if (listener != null) {
                    listener.onSetUserInfoFinish(false, 1111);
                }
            }
        });

    }
}
