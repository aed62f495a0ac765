/*
 * Lists group chats for selection, with a search box that filters them by nickname. setData stores
 * the groups and shows them after an optional header entry from addUiImcloudGroupData, which is
 * null here so subclasses can supply one. Each text change either shows case-insensitive nickname
 * matches or, for an empty keyword, restores the full list. refreshData updates one group's avatar
 * path, redraws the list, reapplies any active search, and stores the new avatar through ImGroup.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.adapter.OrganiseSelectGroupAdapter;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupChatListFragment extends GroupChatListBaseFragment {
    /**
     * The unfiltered groups last passed to setData, used both for display and as the search
     * source.
     */
    protected List<GroupContact> groups;

    /**
     * Reused across searches and cleared on every text change.
     */
    protected List<GroupContact> searchDatas;

    /**
     * True while the trimmed search keyword is non-empty. refreshData uses it to decide whether to
     * show search results.
     */
    private boolean isSearch;

    private EditText search_tip;

    /**
     * Set by the owner through setMselectMembers before subclasses use it.
     */
    protected ArrayList<UiSelectContactData> mselectMembers;//已经选中的好友

    public void setMselectMembers(ArrayList<UiSelectContactData> mselectMembers) {
        this.mselectMembers = mselectMembers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root must be assigned before initView, which looks up the search box in it.
        root = inflater.inflate(R.layout.fragment_group_chat_list_organise, container, false);
        initView();
        CommStatusBarUtil.setColor(activity, getResources().getColor(R.color.color_353535));
        return root;
    }

    @Override
    protected void initView() {
        super.initView();
        groups = new ArrayList<GroupContact>();
        searchDatas = new ArrayList<>();
        search_tip = (EditText) root.findViewById(R.id.search_tip);
        // Registers this fragment as the text watcher, so afterTextChanged below runs on each
        // edit.
        search_tip.addTextChangedListener(this);
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // Replaces the adapter chosen by the base class with the selection-style adapter.
        adapter = new OrganiseSelectGroupAdapter(activity, true);
    }

    @Override
    protected void setData(List groups) {
        super.setData(groups);
        // A null list is stored but the display is not rebuilt.
        this.groups = (List<GroupContact>) groups;
        if (null != this.groups) {
            setData();
        }
    }

    @Override
    protected void refreshData(String jid, String imagePath) {
        super.refreshData(jid, imagePath);
        // If either value is empty, it returns before any update or persistence.
        if (TextUtils.isEmpty(jid) || TextUtils.isEmpty(imagePath)) {
            return;
        }

        if (null != groups && groups.size() > 0) {
            for (GroupContact groupContact : groups) {
                if (null == groupContact) {
                    continue;
                }

                // Only the first group whose chat id matches is updated.
                if (jid.equals(groupContact.getGroupChatId())) {
                    groupContact.setImagePath(imagePath);
                    break;
                }
            }
            // Rebuilds the full list. searchDatas holds the same objects, so the new path also
            // appears in the search results shown next.
            setData(groups);
            if (isSearch) {
                ((OrganiseSelectGroupAdapter) adapter).setData(searchDatas);
            }
        }
        // The avatar is saved even when no group is loaded.
        ImGroup.updateSquareAvatar(activity, getAccountId(), jid, imagePath);
    }

    /**
     * 展示数据
     **/
    private void setData() {
        // Builds a new list each time, so the adapter never holds the groups list itself.
        List<GroupContact> data = new ArrayList<GroupContact>();
        // 需要在头部添加数据
        GroupContact uiSelectContactData = addUiImcloudGroupData();
        if (null != uiSelectContactData) {
            data.add(uiSelectContactData);
        }

        data.addAll(groups);
        ((OrganiseSelectGroupAdapter) adapter).setData(data);
    }

    /**
     * Subclasses return an entry to pin at the top of the list, and null adds nothing.
     */
    protected GroupContact addUiImcloudGroupData() {
        return null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        searchDatas.clear();
        // Trimmed, so a keyword made only of spaces counts as empty and restores the full list.
        String keyWord = s.toString().trim();
        if (keyWord.length() > 0) {
            isSearch = true;
            for (GroupContact groupContact : groups) {
                // Matches a substring without regard to case, so "Dev" matches "dev team".
                if (groupContact.getNickname().toLowerCase().contains(keyWord.toLowerCase())) {
                    searchDatas.add(groupContact);
                }
            }
            if (searchDatas.size() > 0) {
                // Hides the error panel only if it is currently visible.
                if (error_panel.getVisibility() == View.VISIBLE) {
                    UiUtilities.setVisibilitySafe(error_panel, View.GONE);
                }
            } else {
                // No nickname matched, so the empty state is shown together with an empty list.
                showNoData();
            }
            ((OrganiseSelectGroupAdapter) adapter).setData(searchDatas);
        } else {
            // Clearing the keyword ends search mode, hides any no-data panel, and shows the full
            // list with its header again.
            isSearch = false;
            UiUtilities.setVisibilitySafe(error_panel, View.GONE);
            setData();
        }
    }
}
