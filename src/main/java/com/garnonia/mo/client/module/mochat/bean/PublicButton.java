/*
 * Builds a menu button tree from the public account JSON. parser reads one button's strings and
 * recurses into its sub_button array, so nested menus of any depth become PublicButton children.
 */
package com.garnonia.mo.client.module.mochat.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A public account menu button: type "click"/"message" send its key, "view"/"link" open its url,
 * "list" opens its sub buttons.
 */
public class PublicButton {

    private String type;
    private String name;
    private String key;
    private String url;
    private List<PublicButton> sub_button;

    /**
     * {"type","name","key","url","sub_button":[...]}; missing values read as "".
     */
    public static PublicButton parser(JSONObject json) {
        PublicButton button = new PublicButton();
        // optString gives "" for a missing key, so a button parsed here never has a null type,
        // name, key or url.
        button.type = json.optString("type");
        button.name = json.optString("name");
        button.key = json.optString("key");
        button.url = json.optString("url");
        button.sub_button = new ArrayList<PublicButton>();
        JSONArray subs = json.optJSONArray("sub_button");
        if (subs != null) {
            for (int i = 0; i < subs.length(); i++) {
                // Entries that are not JSON objects are skipped instead of failing the whole menu.
                JSONObject sub = subs.optJSONObject(i);
                if (sub != null) {
                    button.sub_button.add(parser(sub));
                }
            }
        }
        return button;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Never null for a button built by parser; it is empty when the button has no sub buttons.
     */
    public List<PublicButton> getSub_button() {
        return sub_button;
    }
}
