/*
 * Turns server HTTP responses and JSON into chat-side beans and database values, and adds small
 * helpers for URLs, upload file names, the newest photo, mute notices and packet ids. The
 * HttpResponse overloads check for an HttpActionResponse with state code 200, read the response
 * data, and most then check a result code in the JSON. They hand the field mapping to the
 * JSONObject or JSONArray overload of the same job. Caught exceptions are printed, and the method
 * falls back to null, an empty result or placeholder values. Group and public-account parsing both
 * strip the JID down to its username and share getGroupType. Workbench parsing chains
 * getWorkbenchBean into addSomethingToUrl. The only mutable state is the static packet counter.
 */
package com.pingan.paimkit.module.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.core.im.utils.StringUtils;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;
import com.pingan.paimkit.module.chat.http.WorkbenchHttpManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUtil {
    public static final Pattern pattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");

    /**
     * Counter used by getChatPacketId. It starts at 0 and goes up by one per call for the life of
     * the process.
     */
    private static long s_id = 0;

    /**
     * 将list集合转化为json对象
     */
    public static JSONArray listToJson(List<String> list) {
        // A null list gives an empty array rather than null, so callers can always serialise the
        // result. Elements keep their order.
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String state : list) {
                array.put(state);
            }
        }
        return array;
    }

    public GroupContact changeGroupContactInfo(HttpResponse eHttpResponse) {
        // Stays null unless the response is an HttpActionResponse with state 200 and the JSON has
        // code 200. A parse failure is printed and also yields null.
        GroupContact contact = null;
        if (eHttpResponse instanceof HttpActionResponse) {
            if (200 == eHttpResponse.getStateCode()) {
                try {
                    // The response data is expected to be a JSON string here. Any other object
                    // type fails the cast and ends up in the catch.
                    String response = (String) ((HttpActionResponse) eHttpResponse)
                            .getResponseData();
                    JSONObject jsonGroup = new JSONObject(response);
                    if (200 == jsonGroup.optInt("code", 0)) {
                        contact = getGroupInfo(jsonGroup);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contact;
    }

    /**
     * 解析群信息返回的json
     */
    public ContentValues getGroupInfoContentValues(HttpResponse eHttpResponse) {
        // Returned even on failure, so a caller gets an empty ContentValues, not null, when the
        // status, code or parsing is off.
        ContentValues values = new ContentValues();
        if (eHttpResponse instanceof HttpActionResponse) {
            if (200 == eHttpResponse.getStateCode()) {
                try {
                    String response = (String) ((HttpActionResponse) eHttpResponse)
                            .getResponseData();
                    JSONObject jsonGroup = new JSONObject(response);
                    if (null != jsonGroup) {
                        if (200 == jsonGroup.optInt("code", 0)) {
                            // The group fields sit in "body", which is itself a JSON string and
                            // has to be parsed a second time.
                            JSONObject resultJsonObj = new JSONObject(
                                    jsonGroup.optString("body"));
                            if (null != resultJsonObj) {
                                String groupId = resultJsonObj.optString("groupId");
                                // Only the username part of the group JID is stored, under
                                // user_name.
                                String groupIdUserName = JidManipulator.Factory.create().getUsername(groupId);
                                String name = resultJsonObj.optString("name");
                                String groupType = resultJsonObj.optString("groupType");
                                int maxUsers = resultJsonObj.optInt("maxUsers");
                                String portraitUrl = resultJsonObj.optString("portraitUrl");
                                int currentNumber = resultJsonObj.optInt("number");
                                String nameStatus = resultJsonObj.optString("nameStatus");
                                values.put("user_name", groupIdUserName);
                                values.put("nick_name", name);
                                values.put("image_path", portraitUrl);
                                values.put("max_number", maxUsers);
                                // group_type stores the mapped name rather than the numeric code,
                                // e.g. "2" is stored as "work".
                                values.put("group_type", getGroupType(groupType));
                                values.put("current_number", currentNumber);
                                values.put("name_status", nameStatus);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    public GroupContact getGroupInfo(JSONObject jsonGroup) {
        // Always returns a contact. If body fails to parse as JSON, the fields stay at the
        // GroupContact defaults.
        GroupContact contact = new GroupContact();

        try {
            JSONObject resultJsonObj = new JSONObject(jsonGroup.optString("body"));
            if (null != resultJsonObj) {
                String groupId = resultJsonObj.optString("groupId");
                String groupIdUserName = JidManipulator.Factory.create().getUsername(groupId);
                String name = resultJsonObj.optString("name");
                String groupType = resultJsonObj.optString("groupType");
                int maxUsers = resultJsonObj.optInt("maxUsers");
                String portraitUrl = resultJsonObj.optString("portraitUrl");
                int currentNumber = resultJsonObj.optInt("number");
                String nameStatus = resultJsonObj.optString("nameStatus");

                contact.setGroupId(groupIdUserName);
                contact.setNickname(name);
                contact.setImagePath(portraitUrl);
                contact.setMaxNumber(maxUsers);
                contact.setGroupType(getGroupType(groupType));
                contact.setCurrentNumber(currentNumber);
                // Name status is true for every value except "0", including an empty or missing
                // nameStatus.
                contact.setNamestatus(!"0".equals(nameStatus));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contact;
    }

    public PublicAccountContact getPublicAccountContact(HttpResponse eHttpResponse) {
        // Unlike the group parsers, no result code is checked. Only the presence of a
        // resultMessage object decides between a contact and null.
        if (eHttpResponse instanceof HttpActionResponse) {
            if (200 == eHttpResponse.getStateCode()) {
                try {
                    String response = (String) ((HttpActionResponse) eHttpResponse).getResponseData();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = jsonObject.optJSONObject("resultMessage");
                    if (object != null) {
                        return getPublicAccountContact(object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public PublicAccountContact getPublicAccountContact(JSONObject object) {
        PublicAccountContact contact = new PublicAccountContact();
        String jid = object.optString("jid");//返回的jid是全称，需要去掉域名部分
        JidManipulator JIDhelper = JidManipulator.Factory.create();
        String userName = JIDhelper.getUsername(jid);
        contact.setUsername(userName);

        String name = object.optString("name", "");
        contact.setNickname(name);

        // The full JID is kept next to the stripped username, so both forms are available on the
        // contact.
        contact.setFullJid(jid);
        String compendium = object.optString("desc", "");
        contact.setCompendium(compendium);

        String iamgeUrl = object.optString("albumUrl", "");
        contact.setImagePath(iamgeUrl);
        String hearId = object.optString("hearId", "");
        contact.setHeartID(hearId);

        String menu = object.optString("menu", "");
        contact.setMenus(menu);

        int hideable = object.optInt("hideable", 0);
        contact.setHideable(hideable);

        // Every contact built here is tagged as a public chat, whatever the JSON says.
        contact.setChatType("public");


        String authInfo = object.optString("verificationContent", "");
        contact.setAuthInfo(authInfo);

        String verificationType = object.optString("verificationType", "");
        contact.setVerificationType(verificationType);

        int defaultAtten = object.optInt("defaultLink", -1);
        // Only defaultLink 1 turns default attention on. A missing value (-1) or 0 gives false.
        contact.setDefaultAttention(defaultAtten == 1);

        int hasAttent = object.optInt("isSubscribed", -1);
        // isSubscribed is passed through as an int, and is -1 when absent. changePublicSearchList
        // later overwrites it with 0.
        contact.setEnable(hasAttent);
        return contact;
    }

    public WorkbenchBean getWorkbenchBean(JSONObject object) {
        // Maps one workbench item. Missing string fields default to empty, while a non-numeric
        // orderNum throws NumberFormatException.
        WorkbenchBean bean = new WorkbenchBean();

        String appId = object.optString("appId", "");
        bean.setWorkid(appId);

        String appName = object.optString("appName", "");
        bean.setWorkName(appName);

        String iconUrl = object.optString("iconUrl", "");
        bean.setIconUrl(iconUrl);

        String accessUrl = object.optString("clientUrl", "");
        // The launch URL gets appId and ticket parameters appended. An empty clientUrl becomes
        // null.
        accessUrl = addSomethingToUrl(accessUrl, bean.getWorkid());
        bean.setAccessUrl(accessUrl);

        String workGroup = object.optString("parentId", "");
        bean.setWorkGroup(workGroup);

        String validity = object.optString("isValid", "");
        // Work state is 1 only for isValid "1". Any other value, including empty, gives 0.
        bean.setWorkState(validity.equals("1") ? 1 : 0);


        // orderNum is read as text and parsed. Empty or absent means 0, and "5" gives 5.
        int prderNumber = !TextUtils.isEmpty(object.optString("orderNum", "")) ? Integer
                .parseInt(object.optString("orderNum", "")) : 0;
        bean.setPrderNumber(prderNumber);

        String type = object.optString("appType");
        bean.setType(type);

        return bean;
    }

    /**
     * 因为url 中需要拼接一些东西 此处要给出所有需要拼接的地方
     */
    public static String addSomethingToUrl(String accessUrl, String appId) {
        String url = null;
        // The separator depends on whether the URL already has a query. With appId "7" and ticket
        // T, "base" becomes "base?appId=7&ticket=T" and "base?x=1" becomes
        // "base?x=1&appId=7&ticket=T". An empty appId drops the appId pair. Empty input returns
        // null before the ticket is read.
        if (TextUtils.isEmpty(accessUrl)) {
            return null;
        }
        // The ticket is read from IMClientConfig on every call, not cached.
        String ticket = IMClientConfig.getInstance().getTicket();
        if (accessUrl.contains("?")) {
            url = TextUtils.isEmpty(appId) ? accessUrl + "&ticket=" + ticket : accessUrl
                    + "&appId=" + appId + "&ticket=" + ticket;
        } else {
            url = TextUtils.isEmpty(appId) ? accessUrl + "?ticket=" + ticket : accessUrl
                    + "?appId=" + appId + "&ticket=" + ticket;
        }
        return url;
    }

    public List<PublicAccountContact> changePublicSearchList(HttpResponse mHttpResponse) {
        // Here the response data must already be a JSONObject. A String payload fails the
        // instanceof check and the method returns null. Success means resultCode "0" together with
        // a resultMessage array.
        if (mHttpResponse instanceof HttpActionResponse) {
            if (200 == mHttpResponse.getStateCode()) {
                try {
                    Object obj = ((HttpActionResponse) mHttpResponse).getResponseData();
                    if (obj instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) obj;
                        if (jsonObject != null) {
                            String resultCode = jsonObject.optString("resultCode");
                            if ("0".equals(resultCode)) {
                                JSONArray array = jsonObject.optJSONArray("resultMessage");
                                if (array != null) {
                                    return changePublicSearchList(array);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public List<WorkbenchBean> changeWorkbenchList(HttpResponse response) {
        if (response instanceof HttpActionResponse) {
            if (200 == response.getStateCode()) {
                try {
                    Object obj = ((HttpActionResponse) response).getResponseData();

                    // The payload goes through toString and is parsed again, so both a String and
                    // a JSONObject payload are accepted. Success means code "200" together with a
                    // body object.
                    JSONObject jsonObject = new JSONObject(obj.toString());
                    if (jsonObject instanceof JSONObject) {
                        if (jsonObject != null) {
                            String resultCode = jsonObject.optString("code");
                            if ("200".equals(resultCode)) {
                                JSONObject object = jsonObject.optJSONObject("body");
                                if (object != null) {
                                    return changeWorkbenchList(object);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public List<String> changeWorkbenchUpdate(HttpResponse response) {
        // Starts with two empty-string slots, so callers can read index 0 and 1 even when the
        // request fails.
        List<String> list = new ArrayList<String>();
        list.add("");
        list.add("");
        if (response instanceof HttpActionResponse) {
            if (200 == response.getStateCode()) {
                try {
                    response.getHttpRequest();
                    Object obj = ((HttpActionResponse) response).getResponseData();

                    JSONObject jsonObject = new JSONObject(obj.toString());
                    if (jsonObject instanceof JSONObject) {
                        if (jsonObject != null) {
                            String resultCode = jsonObject.optString("code");
                            if ("200".equals(resultCode)) {
                                String appId = jsonObject.optString("code");
                                String validity = jsonObject.optString("message");
                                list.add(0, appId);
                                list.add(1, validity);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public List<PublicAccountContact> changePublicSearchList(JSONArray jsonArray) {
        // Builds one contact per array element, in order. Every search result gets enable 0,
        // replacing the isSubscribed value set by getPublicAccountContact.
        List<PublicAccountContact> list = new ArrayList<PublicAccountContact>();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            PublicAccountContact contact = getPublicAccountContact(item);
            contact.setEnable(0);
            list.add(contact);
        }
        return list;
    }

    public List<WorkbenchBean> changeWorkbenchList(JSONObject object) {
        List<WorkbenchBean> list = new ArrayList<WorkbenchBean>();

        // selectMe collects the user's own picks from selfList, holding only id and personal
        // order. It is used below to mark matching catalog items as selected.
        List<WorkbenchBean> selectMe = new ArrayList<WorkbenchBean>();
        List<WorkbenchBean> showWorkbenchs = new ArrayList<WorkbenchBean>();
        if (object != null) {

            // As a side effect, the maximum app count is written to a static on
            // WorkbenchHttpManager. It defaults to 1 when appMaximun is absent.
            WorkbenchHttpManager.MAXAPPNUM = object.optInt("appMaximun", 1);
            JSONArray selfWorkList = object.optJSONArray("selfList");
            JSONArray groupList = object.optJSONArray("groupList");
            for (int i = 0; i < selfWorkList.length(); i++) {

                String type = selfWorkList.optJSONObject(i).optString("appType", "");
                // Entries with appType "0" are groups, not picks, so they are skipped.
                if (!type.equals("0")) {
                    WorkbenchBean bean = new WorkbenchBean();
                    bean.setWorkid(selfWorkList.optJSONObject(i).optString("appId", ""));
                    bean.setSelfOrderNum(selfWorkList.optJSONObject(i).optInt("orderNum", 0));
                    selectMe.add(bean);
                }
            }

            for (int j = 0; j < groupList.length(); j++) {
                String imPath = "";
                String jsonValue = "";
                JSONArray passValue = null;
                WorkbenchBean workbench = null;
                imPath.replace("\\", "\"");
                String groupName = "";
                JSONObject json = groupList.optJSONObject(j);
                String type = json.optString("appType", "");
                if (json != null) {
                    jsonValue = json.optString("childItems");
                    // Backslashes are stripped so that an escaped JSON string inside childItems
                    // can be parsed as an array.
                    jsonValue = jsonValue.replace("\\", "");
                    groupName = json.optString("appName");
                    // A group (type "0") whose childItems is "null" is skipped entirely.
                    if (type.equals("0") && (jsonValue == null || jsonValue.equals("null"))) {
                        continue;
                    }
                    try {
                        passValue = new JSONArray(jsonValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only groups with a non-empty child array are emitted. The group header bean
                    // comes first, then its children sorted by WorkbenchBean's natural order, so
                    // the list reads header, children, header, children.
                    if (passValue != null && passValue.length() > 0 && type.equals("0")) {
                        workbench = new WorkbenchBean();

                        groupName = json.optString("appName", "");
                        workbench = getWorkbenchBean(groupList.optJSONObject(j));
                        list.add(workbench);
                        ArrayList<WorkbenchBean> temp = new ArrayList<WorkbenchBean>();
                        for (int k = 0; k < passValue.length(); k++) {
                            workbench = new WorkbenchBean();
                            workbench = getWorkbenchBean(passValue.optJSONObject(k));
                            workbench.setWorkGroupName(groupName);
                            workbench.setSelfState(0);
                            //已选列表已包含此工作台
                            if (selectMe != null && selectMe.contains(workbench)) {
                                workbench.setSelfState(1);
                                workbench.setSelfOrderNum(selectMe.get(selectMe
                                        .indexOf(workbench)).getSelfOrderNum());
                            }
                            temp.add(workbench);
                        }
                        Collections.sort(temp);
                        list.addAll(temp);
                    }

                }

            }
            //未选过工作台时：在类型为0的分组中取排序最小的，选中其后第一个非分组的工作台
            if (selectMe.size() == 0 && list.size() > 0) {
                // With no picks, the scan finds the group header with the smallest order number,
                // and the first non-group item at or after it is selected with order 1. For
                // example, with headers ordered 3 and 1, the scan settles on the header with 1 and
                // marks its first child.
                int orderNumber = Integer.MAX_VALUE;
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    WorkbenchBean item = list.get(i);
                    if (item.getType() != null && item.getType().equals("0") && item.getPrderNumber() < orderNumber) {
                        orderNumber = item.getPrderNumber();
                        index = i;
                    }
                }
                for (int j = index; j < list.size(); j++) {
                    WorkbenchBean item = list.get(j);
                    if (item.getType() != null && !item.getType().equals("0")) {
                        list.get(j).setSelfState(1);
                        list.get(j).setSelfOrderNum(1);
                        break;
                    }
                }
            }

        }
        // The result is a new list holding the assembled entries. A null object yields an empty
        // list.
        showWorkbenchs.addAll(list);
        return showWorkbenchs;
    }

    public WorkbenchBean getLocalWrokbench(String name) {
        // Builds a fixed local memo entry with id "9999", type "199", empty URLs and order 0.
        WorkbenchBean bean = new WorkbenchBean();
        bean.setWorkid("9999");
        bean.setWorkName("备忘录");
        bean.setType("199");
        bean.setAccessUrl("");
        bean.setIconUrl("");
        bean.setPrderNumber(0);
        return bean;
    }

    /*
     *groupType int 群类型.0:chatroom;1:chatroom;2:work_group;3:personnel;5:secret_group
     */
    public String getGroupType(String groupType) {

        String type;
        // Non-numeric or empty input throws NumberFormatException. Codes 0, 1 and any unlisted
        // value map to "room". For example, "3" gives "personnel" and "4" gives "room".
        int intGroupType = Integer.valueOf(groupType);
        switch (intGroupType) {
            case 0:
                type = "room";
                break;
            case 1:
                type = "room";
                break;
            case 2:
                type = "work";
                break;
            case 3:
                type = "personnel";
                break;
            case 5:
                type = "secret";
                break;
            default:
                type = "room";
        }

        return type;
    }

    public static boolean isUrl(String url) {
        // Null or empty strings are rejected before matching. matches() requires the whole string
        // to fit the pattern.
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            return pattern.matcher(url).matches();
        }
    }

    public static String generateUploadFileName() {
        // Produces names like pa_txt_<username>_<millis>_0_mo_.spx. Only the millisecond timestamp
        // tells apart two names made for the same user.
        StringBuilder sb = new StringBuilder(100);
        sb.append("pa_txt_");
        sb.append(IMClientConfig.getInstance().getUsername()).append("_");
        sb.append(System.currentTimeMillis()).append("_");
        sb.append("0").append("_");
        sb.append("mo").append("_");
        sb.append(".spx");
        return sb.toString();
    }

    public static String getRecentPhoto(Context context) {
        String[] mPHOTO_PROJECTION = new String[]{
                ImageColumns.DATE_ADDED,
                ImageColumns.DISPLAY_NAME,
                ImageColumns._ID,
                ImageColumns.BUCKET_ID,
                ImageColumns.BUCKET_DISPLAY_NAME,
                ImageColumns.DATA
        };
        Cursor mGridCursor = null;
        String path = null;
        if (context != null) {
            try {
                StringBuilder sbWhere = new StringBuilder(40);
                // This string is passed as the sort order, not a filter. Newest DATE_ADDED comes
                // first, with ties broken by DISPLAY_NAME descending, so the first row is the
                // latest image.
                sbWhere.append(ImageColumns.DATE_ADDED).append(" DESC,");
                sbWhere.append(ImageColumns.DISPLAY_NAME).append(" DESC");
                mGridCursor = Images.Media.query(context.getContentResolver(),
                        Images.Media.EXTERNAL_CONTENT_URI, mPHOTO_PROJECTION,
                        null, sbWhere.toString());
                if (mGridCursor != null) {
                    if (mGridCursor.getCount() >= 1) {
                        mGridCursor.moveToFirst();
                        path = mGridCursor.getString(mGridCursor.getColumnIndex(ImageColumns.DATA));
                        // Column 0 is DATE_ADDED from the projection and is in seconds. It is
                        // scaled to milliseconds so it can be compared with the system clock.
                        long lastDate = mGridCursor.getLong(0) * 1000;
                        long now = System.currentTimeMillis();
                        // 只返回一分钟内新增的图片
                        if (now - lastDate < 60 * 1000 && (now - lastDate > 0)) {
                            return path;
                        } else {
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early returns inside the try.
                if (mGridCursor != null) {
                    mGridCursor.close();
                }
            }
            return null;
        } else {
            return null;
        }

    }

    /**
     * 聊天禁言提示显示聊天时效
     */
    public static String getChatLimitNotify(int rid) {

        // The resource text is used as a format pattern and is filled with the formatted limit
        // time.
        String common_limitTalk_time = AppGlobal.getInstance().getApplicationContext().getString(rid);
        // The limit is stored as a string in the set_sp preferences and defaults to "86400" when
        // unset. Double.valueOf throws if the stored text is not numeric.
        String chatTime = (String) SharedPreferencesUtil.getValue(AppGlobal.getInstance()
                .getApplicationContext(), "set_sp", SharedPreferencesUtil
                .getChatLimitTimeKey(), "86400");
        Double dobChatTime = Double.valueOf(chatTime);
        chatTime = CommonUtils.formatLimitTime(dobChatTime);
        PALog.i("limitTrace", "当前时分秒"+chatTime);
        String message = String.format(common_limitTalk_time, chatTime);

        return message;
    }

    /**
     * Same steps as the resource overload, but the format pattern is passed in directly.
     */
    public static String getChatLimitNotify(String message) {
        String chatTime = (String) SharedPreferencesUtil.getValue(AppGlobal.getInstance()
                .getApplicationContext(), "set_sp", SharedPreferencesUtil
                .getChatLimitTimeKey(), "86400");
        Double dobChatTime = Double.valueOf(chatTime);
        chatTime = CommonUtils.formatLimitTime(dobChatTime);
        PALog.i("limitTrace", "当前时分秒"+chatTime);
        message = String.format(message, chatTime);
        return message;
    }

    public static String getChatPacketId() {
        s_id++;
        // Each id joins 8 random characters to the counter value, so the third call gives an id of
        // the form "<8 chars>-3".
        return StringUtils.randomString(8) + "-" + String.valueOf(s_id);
    }
}
