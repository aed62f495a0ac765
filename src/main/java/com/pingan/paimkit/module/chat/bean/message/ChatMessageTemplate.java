/*
 * Template chat message made of a subject, a main text, a URL, a menus string and a custom string,
 * stored as JSON under "subject", "mainpart", "url", "menus" and "custom". decode keeps the menus
 * string as read and also parses it into ChatTemplateMenu objects for listmenus. encode writes
 * only the string, so edits made to listmenus alone are lost on encode. ChatTemplateValue is a
 * separate serializable holder of a value, a colour and an element name, with defaults applied
 * when they are read. The subject serves as the preview text.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.paimkit.module.chat.bean.message.model.ChatTemplateMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageTemplate extends BaseChatMessage {
    private static final long serialVersionUID = 1L;
    /**
     * Accepts any CharSequence through setContent; decode stores a plain String here.
     */
    private CharSequence mContent;

    private String mSubject;

    private String mUrl;

    /**
     * Raw JSON array text of the menu entries; listmenus holds the parsed form.
     */
    private String menus;// 多个值的字符串

    private String mCustom;

    private List<ChatTemplateMenu> listmenus;

    public ChatMessageTemplate() {
        super(MsgContentType.CONTENT_TYPE_TEMPLATE);
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public CharSequence getContent() {
        return mContent;
    }

    public void setContent(CharSequence mContent) {
        this.mContent = mContent;
    }


    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getMenus() {
        return menus;
    }

    public void setMenus(String menus) {
        this.menus = menus;
    }

    public List<ChatTemplateMenu> getListmenus() {
        return listmenus;
    }

    public void setListmenus(List<ChatTemplateMenu> listmenus) {
        this.listmenus = listmenus;
    }

    private static final String JSON_SUBJECT = "subject";
    private static final String JSON_MAINPART = "mainpart";
    private static final String JSON_URL = "url";
    private static final String JSON_MENUS = "menus";
    private static final String JSON_CUSTOM = "custom";

    public String getmCustom() {
        return mCustom;
    }

    public void setmCustom(String mCustom) {
        this.mCustom = mCustom;
    }

    @Override
    public String encode() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_SUBJECT, getSubject());
            json.put(JSON_MAINPART, getContent());
            json.put(JSON_URL, getUrl());
            json.put(JSON_MENUS, getMenus());
            json.put(JSON_CUSTOM, getmCustom());
        } catch (JSONException e) {
            e.printStackTrace();
            // Null signals failure, so callers never get a partly built payload.
            return null;
        }
        return (json instanceof JSONObject) ? JSONObjectInstrumentation.toString(json) : json.toString();
    }

    @Override
    public void decode(String data) {

        try {
            JSONObject json = new JSONObject(data);
            setSubject(json.optString(JSON_SUBJECT));
            // optString gives "" for a missing key, so subject, content and url are never null
            // after a successful decode.
            setContent(json.optString(JSON_MAINPART));
            setUrl(json.optString(JSON_URL));
            // Menus are parsed from the same raw string that setMenus stores next, which keeps
            // both forms in step after decode.
            setListmenus(getTemplateMenuList(json.optString(JSON_MENUS)));
            setMenus(json.optString(JSON_MENUS));
            setmCustom(json.optString(JSON_CUSTOM));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取菜单集合
     */
    private static List<ChatTemplateMenu> getTemplateMenuList(String menuJson) {
        // Parses menuJson as an array of objects with "linkname", "urlnew" and "color", making one
        // ChatTemplateMenu from each; for example,
        // [{"linkname":"Pay","urlnew":"u","color":"#f00"}] gives one menu. An empty string or
        // malformed text is printed, and the menus parsed before the error are returned, so a
        // missing "menus" key yields an empty list rather than null.
        List<ChatTemplateMenu> listMenu = new ArrayList<ChatTemplateMenu>();
        try {

            JSONArray mArray = new JSONArray(menuJson);
            for (int i = 0; i < mArray.length(); i++) {
                // getJSONObject throws on an element that is not an object, which ends the loop at
                // that element.
                JSONObject mJsonObject = mArray.getJSONObject(i);
                ChatTemplateMenu mTemplateMenu = new ChatTemplateMenu();
                mTemplateMenu.setLinkname(mJsonObject.optString("linkname"));
                mTemplateMenu.setUrlnew(mJsonObject.optString("urlnew"));
                mTemplateMenu.setColor(mJsonObject.optString("color"));
                listMenu.add(mTemplateMenu);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listMenu;
    }


    public static class ChatTemplateValue implements Serializable {
        private static final long serialVersionUID = 8360313236703390997L;
        private String value;
        private String color;

        private String elementName;

        public String getValue() {
            // A null or empty value reads as "", so display code does not need its own check.
            return TextUtils.isEmpty(value) ? "" : value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getColor() {
            // A missing colour falls back to black, "#000000".
            return TextUtils.isEmpty(color) ? "#000000" : color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getElementName() {
            return elementName;
        }

        public void setElementName(String elementName) {
            this.elementName = elementName;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("ChatTemplateValue [value=");
            builder.append(value);
            builder.append(", color=");
            builder.append(color);
            builder.append(", elementName=");
            builder.append(elementName);
            builder.append("]");
            return builder.toString();
        }

    }

    @Override
    public String getShowContent() {
        // Null until it is set or decoded.
        return mSubject;
    }

}
