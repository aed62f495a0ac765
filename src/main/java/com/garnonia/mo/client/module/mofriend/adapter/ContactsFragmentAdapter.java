/*
 * Binds a flat list of FriendsContact rows, each wrapped in a SideslipView that can slide to
 * another screen holding a delete button. setData either replaces the list or appends to it. Once
 * the caller signals that loading is complete, it sorts the whole list and records each category's
 * first position. It publishes that map to the static ContactsFragment.mIndexMaps and flags the
 * first row of each category to show its header. A caller-supplied screens map, keyed by user
 * name, remembers which screen each row is on: onScreenChange writes it, getView reads it back
 * when binding, and a delete click clears it.
 */
package com.garnonia.mo.client.module.mofriend.adapter;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.fragment.ContactsFragment;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 联系人
 */
@Instrumented
public class ContactsFragmentAdapter extends BaseAdapter implements View.OnClickListener, SideslipView.Callback {
    private Activity context;
    /**
     * Null until the first setData with a non-null list. On the first append the caller's list
     * object itself is adopted, and later appends add to that same list.
     */
    private List<FriendsContact> contacts;
    private SideslipListView listView;
    /**
     * Owned by the caller and changed here: onScreenChange adds entries and a delete click clears
     * them all.
     */
    private Map<String, Integer> screens;

    private long accountId;
    /**
     * True selects the group row layout instead of the contact row layout.
     */
    private boolean groupFlag;

    public ContactsFragmentAdapter(Activity context, SideslipListView listView, Map<String, Integer> screens,
            long accountId, boolean groupFlag) {
        super();
        this.context = context;
        this.listView = listView;
        this.screens = screens;
        this.accountId = accountId;
        this.groupFlag = groupFlag;
    }

    /**
     * A null list is ignored and triggers no refresh. Appending without isResetActivity keeps the
     * current order and headers. Replacing (isAppend false) never sorts or rebuilds the index.
     */
    public void setData(List<FriendsContact> contacts, boolean isAppend, boolean isResetActivity) {
        if (null != contacts) {
            if (isAppend) {
                if (null == this.contacts) {
                    this.contacts = contacts;
                } else {
                    this.contacts.addAll(contacts);
                }
                if (isResetActivity) {
                    // Sorting must come first because processIndex records the first position of
                    // each category group. Example: sorted categories A, A, B give {A:0, B:2}, and
                    // rows 0 and 2 show the category.
                    Collections.sort(this.contacts);
                    ArrayMap<String,Integer> map = new ArrayMap<String,Integer>();

                    processIndex(this.contacts, map);
                    ContactsFragment.mIndexMaps = map;
                    PALog.d("DDDCDLTIME", "start:" + System.currentTimeMillis());
                }
            } else {
                this.contacts = contacts;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Same as the overload above, but sorting and indexing run only when the accumulated count
     * equals size, the expected total. Example: with size 250 loaded in pages of 100, 100 and 50,
     * only the third call sorts and indexes; a count that overshoots or falls short never triggers
     * it.
     */
    public void setData(List<FriendsContact> contacts, boolean isAppend, int size) {
        if (null != contacts) {
            if (isAppend) {
                if (null == this.contacts) {
                    this.contacts = contacts;
                } else {
                    this.contacts.addAll(contacts);
                }
                //当最后一次数据加载完
                if (this.contacts.size() == size) {
                    Collections.sort(this.contacts);
                    ArrayMap<String,Integer> map = new ArrayMap<String,Integer>();
                    processIndex(this.contacts, map);
                    ContactsFragment.mIndexMaps = map;
                    PALog.d("DDDCDLTIME", "start:" + System.currentTimeMillis());
                }
            } else {
                this.contacts = contacts;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Maps each category (the side bar's letter, shown in the header) to its first position and
     * flags that contact to show the category header. This method only ever sets the flag to true.
     */
    private void processIndex(List<FriendsContact> contacts, Map<String, Integer> catalogMap) {
        int index = 0;
        for(FriendsContact contact : contacts) {
            String catalog = contact.getCategory();
            if(!catalogMap.containsKey(catalog)) {
                catalogMap.put(catalog, index);
                contact.setShowCategory(true);
            }
            index++;
        }
    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so nothing is shown before the first setData.
        return null == contacts ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return null == contacts || contacts.isEmpty() ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The contact's own id serves as the row id; 0 when there is no data.
        return null == contacts || contacts.isEmpty() ? 0L : contacts.get(position).getId();
    }

    private int getLayoutResId() {
        return groupFlag ? R.layout.fragment_groups_list_item : R.layout.fragment_contacts_list_item;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row is registered with the list view and wired to this adapter
        // as callback and click listener. Recycled rows keep those links and reuse the holder
        // stored in their tag.
        if(null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
            holder.view = view;
            holder.sideslipView = (SideslipView)view.findViewById(R.id.sideslip);
            listView.addSideslipView(holder.sideslipView);
            holder.sideslipView.setCallback(this);
            holder.iconView = (RoundImageView)view.findViewById(R.id.main_contact_item_icon);
            holder.offlineView = (ImageView)view.findViewById(R.id.main_contact_item_icon_offline);
            holder.line1View = (TextView)view.findViewById(R.id.main_contact_item_line1);
            holder.topTextView = (TextView)view.findViewById(R.id.slides_item_top_tip);
            holder.deleteView = view.findViewById(R.id.slides_item_delete);
            holder.deleteView.setOnClickListener(this);
            holder.deleteText = (TextView)view.findViewById(R.id.slides_item_delete_text);
            holder.catalogView = (TextView)view.findViewById(R.id.tv_category);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        FriendsContact contact = contacts.get(position);
        // The contact is put on both the delete button and the sideslip view, so onClick and
        // onScreenChange can find it without a position.
        holder.deleteView.setTag(contact);
        holder.deleteText.setText(contact.getDeleteTextResId());

        // Restores this user's saved screen, because a recycled view may still be on the screen of
        // the contact it showed before.
        holder.sideslipView.setListView(listView, position);
        PALog.d("asdfg", "" + getScreenIndex(contact));
        holder.sideslipView.switchToScreen(getScreenIndex(contact));
        holder.sideslipView.setTag(contact);
        holder.line1View.setText(contact.getDisplay());
        holder.catalogView.setText(contact.getCategory());
        UiUtilities.setVisibilitySafe(holder.catalogView, contact.isShowCategory() ? View.VISIBLE : View.GONE);
        // Delete is only offered for contacts with a user name, since onClick deletes by that
        // name.
        if(!TextUtils.isEmpty(contact.getUserName())) {
            holder.sideslipView.setSlide(false);
            UiUtilities.setVisibilitySafe(holder.deleteView, View.VISIBLE);
        } else {
            holder.sideslipView.setSlide(true);
            UiUtilities.setVisibilitySafe(holder.deleteView, View.GONE);
        }
        // A new ImageData is built on every bind; the download URL equals the display URL, and the
        // request is flagged to carry cookies.
        ImageData imageData = new ImageData();
        imageData.url = contact.getImagePath();
        imageData.downloadUrl = imageData.url;
        imageData.resId = contact.getHeadImageResId();
        imageData.needCookie = true;
        holder.iconView.setType(0);
        holder.iconView.loadImage(imageData);
        return view;
    }

    /**
     * Falls back to screen 0 when the user name is null or has no saved entry. Example: with
     * screens {"ann"=1}, ann gets 1 and every other contact gets 0.
     */
    private Integer getScreenIndex(FriendsContact contact) {
        Integer screenIndex;
        if(null == contact.getUserName()) {
            screenIndex = null;
        } else {
            screenIndex = screens.get(contact.getUserName());
        }
        return null == screenIndex ? 0 : screenIndex;
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v,ContactsFragmentAdapter.class);
        final FriendsContact contact = (FriendsContact)v.getTag();
        if (null != contact) {
            switch (v.getId()) {
                case R.id.slides_item_delete:
                    // Clearing every saved screen makes each row bind at screen 0 on the refresh
                    // below. The delete result is not awaited: the listener ignores all callbacks,
                    // and the refresh runs at once with the contacts list unchanged here.
                    screens.clear();
                    PMContactManager.getInstance().deleteFriend(contact.getUserName(), new FriendProcessListener() {
                        @Override public void onFinishFriend(int action,ContactProcessResult result) {
                        }

                        @Override public void onQueryByMixFinish(List<FriendsContact> contacts) {
                        }

                        @Override public void onQueryFinish(FriendsContact contact) {
                        }
                    });
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onScreenChange(View view, int screen) {
        // The tag is the contact set in getView. Rows without a user name are never recorded, so
        // they always bind at screen 0.
        FriendsContact contact = (FriendsContact)view.getTag();
        if (null != contact && null != contact.getUserName()) {
            screens.put(contact.getUserName(), screen);
        }
    }

    /**
     * Created once per inflated row and stored in the view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        View view, deleteView;
        RoundImageView iconView;
        ImageView offlineView;

        TextView line1View, topTextView, deleteText, catalogView;

        SideslipView sideslipView;
    }
}
