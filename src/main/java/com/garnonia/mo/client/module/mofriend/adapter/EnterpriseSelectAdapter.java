/*
 * Turns a list of UiContact rows into list-item views for a contact picker, drawing each row in
 * one of four ways chosen by its type: organization, plain person, selectable person with a
 * checkbox, or group header. All four kinds share one inflated layout. getView switches its org,
 * person and group containers on or off, and caches the child views in a Holder that rides on the
 * recycled view's tag. Each bind tags the row's interactive children with its UiContact. For
 * selectable rows, the checkbox state comes from the contact's isAddPersion, isSelected and
 * seniorManager fields, the signed-in user's profile from PMDataManager, and the isPersonCard
 * flag.
 */
package com.garnonia.mo.client.module.mofriend.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommDensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.mofriend.view.SideView;
import com.garnonia.view.custom.MoCheckBox;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.List;

public class EnterpriseSelectAdapter extends BaseAdapter {
    /**
     * The list is held by reference, not copied. getCount and getItem treat a null list as empty,
     * but getView reads it directly.
     */
    private List<UiContact> datas;
    private Activity context;

    /**
     * When true, selectable rows skip the senior-manager restriction, so any contact can be
     * ticked.
     */
    private boolean isPersonCard = false;

    /**
     * Leaves isPersonCard false, so the senior-manager restriction applies.
     */
    public EnterpriseSelectAdapter(Activity context, List<UiContact> datas) {
        this.datas = datas;
        this.context = context;
    }

    public EnterpriseSelectAdapter(Activity context, List<UiContact> datas, boolean isPersonCard) {
        this.datas = datas;
        this.context = context;
        this.isPersonCard = isPersonCard;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position in that case.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // The item is null only when the list is null, and then the row reports itself as
        // disabled.
        UiContact item = (UiContact) getItem(position);
        // TYPE_GROUPING rows are group headers and cannot be selected
        return item != null ? item.type != UiContact.TYPE_GROUPING : false;
    }

    @Override
    public Object getItem(int position) {
        // The position must lie in 0..size-1, because List.get throws outside that range.
        return datas != null ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow the row order and change when the list is
        // reordered.
        return position;
    }

    /**
     * Every row type reuses the same layout, so a recycled view may come from any other type. Each
     * branch therefore resets the visibility, text, color and drawables it relies on, or stale
     * state from the previous row would show through.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contact_item_paec, parent, false);
            h = new Holder();
            // This cast requires the root of fragment_contact_item_paec to be a LinearLayout.
            h.root = (LinearLayout) convertView;
            h.personContainer = (SideView) convertView.findViewById(R.id.person_container);
            h.orgContainer = (SideView) convertView.findViewById(R.id.org_container);
            h.groupContainer = (TextView) convertView.findViewById(R.id.group_container);
            h.nameView = (TextView) convertView.findViewById(R.id.org_name);
            h.personNameView = (TextView) convertView.findViewById(R.id.person_name);
            h.subNameView = (TextView) convertView.findViewById(R.id.person_subname);
            h.emailView = convertView.findViewById(R.id.contact_item_email);
            h.telphoneView = convertView.findViewById(R.id.contact_item_telphone);
            h.cellphoneView = convertView.findViewById(R.id.contact_item_cellphone);
            h.emailContainer = convertView.findViewById(R.id.contact_item_email_container);
            h.iamgeView = (HeadRoundAngleImageView) convertView.findViewById(R.id.icon_head);
            h.personContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
            h.telphoneContainer = convertView.findViewById(R.id.contact_item_telphone_container);
            h.cellphoneContainer = convertView.findViewById(R.id.contact_item_cellphone_container);
            h.selectBtn = (MoCheckBox) convertView.findViewById(R.id.persion_selected_id);
            h.groupLine = convertView.findViewById(R.id.group_line);
            h.persionerView = convertView.findViewById(R.id.view_persioner);
            h.tvLimitTip = (TextView) convertView.findViewById(R.id.person_tip);

            // Storing the Holder as the tag lets later binds skip the findViewById lookups.
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        UiContact uiContact = datas.get(position);
        // These tags are overwritten on every bind, so a view passed to a listener always maps to
        // the row it currently shows, never to a previously recycled one.
        h.emailContainer.setTag(uiContact);
        h.telphoneContainer.setTag(uiContact);
        h.cellphoneContainer.setTag(uiContact);
        h.selectBtn.setTag(uiContact);
        h.iamgeView.setTag(uiContact);
        h.personContent.setTag(uiContact);
        // A new ImageData is built per bind. Both url and downloadUrl take iconUrl, headImageResId
        // is passed along, and needCookie is set to true.
        ImageData imageData = new ImageData();
        imageData.url = uiContact.iconUrl;
        imageData.downloadUrl = imageData.url;
        imageData.resId = uiContact.headImageResId;
        imageData.needCookie = true;
        h.iamgeView.loadImage(imageData);
        // The marker view shows only on rows flagged isFirstPeople and is hidden again on every
        // other bind.
        if (uiContact.isFirstPeople) {
            UiUtilities.setVisibilitySafe(h.persionerView, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(h.persionerView, View.GONE);
        }
        // The divider line shows only for organization rows.
        UiUtilities.setVisibilitySafe(h.groupLine, uiContact.type == UiContact.TYPE_ORG ? View.VISIBLE
                : View.GONE);
        // Any type other than TYPE_ORG, TYPE_PERSON or TYPE_SELECT falls through to the final
        // branch and renders as a group header.
        if (uiContact.type == UiContact.TYPE_ORG) {
            h.nameView.setText(uiContact.name);
            UiUtilities.setVisibilitySafe(h.groupContainer, View.GONE);
            UiUtilities.setVisibilitySafe(h.orgContainer, View.VISIBLE);
            UiUtilities.setVisibilitySafe(h.personContainer, View.GONE);
        } else if (uiContact.type == UiContact.TYPE_PERSON) {
            h.personNameView.setText(uiContact.name);
            UiUtilities.setVisibilitySafe(h.selectBtn, View.GONE);
            UiUtilities.setVisibilitySafe(h.tvLimitTip, View.GONE);
            h.personNameView.setTextColor(context.getResources().getColor(R.color.color_333333));
            // A null or empty job hides the subtitle instead of showing blank text.
            if (TextUtils.isEmpty(uiContact.job)) {
                UiUtilities.setVisibilitySafe(h.subNameView, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(h.subNameView, View.VISIBLE);
                h.subNameView.setText(uiContact.job);
            }
            // Each channel is enabled only when it has data, each container copies its inner
            // view's state, and empty channels are then hidden. For example, email "x", an empty
            // telphones list and null cellphones leaves only the email container visible.
            UiUtilities.setEnabledSafe(h.emailView, !TextUtils.isEmpty(uiContact.email));
            UiUtilities.setEnabledSafe(h.telphoneView, uiContact.telphones != null && !uiContact.telphones.isEmpty());
            UiUtilities.setEnabledSafe(h.cellphoneView, uiContact.cellphones != null && !uiContact.cellphones.isEmpty());

            UiUtilities.setEnabledSafe(h.emailContainer, h.emailView.isEnabled());
            UiUtilities.setEnabledSafe(h.telphoneContainer, h.telphoneView.isEnabled());
            UiUtilities.setEnabledSafe(h.cellphoneContainer, h.cellphoneView.isEnabled());

            UiUtilities.setVisibilitySafe(h.emailContainer, !TextUtils.isEmpty(uiContact.email) ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(h.telphoneContainer, uiContact.telphones != null && !uiContact.telphones.isEmpty() ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(h.cellphoneContainer, uiContact.cellphones != null && !uiContact.cellphones.isEmpty() ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(h.orgContainer, View.GONE);
            UiUtilities.setVisibilitySafe(h.personContainer, View.VISIBLE);
            UiUtilities.setVisibilitySafe(h.groupContainer, View.GONE);
            UiUtilities.setVisibilitySafe(h.orgContainer, View.GONE);
            UiUtilities.setVisibilitySafe(h.personContainer, View.VISIBLE);
            // Only deptManager == 1 gets the director tag at the right end of the name.
            // setCompoundDrawables draws nothing without bounds, hence the 40x20 dp bounds
            // converted to pixels. Any other value clears the drawable, so a recycled row loses
            // the tag.
            if (1 == uiContact.deptManager) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.contacts_tag_director);
                drawable.setBounds(0, 0, CommDensityUtil.dip2px(context, 40), CommDensityUtil.dip2px(context, 20));
                h.personNameView.setCompoundDrawables(null, null, drawable, null); //画在右边
                h.personNameView.setCompoundDrawablePadding(10);
            } else {
                h.personNameView.setCompoundDrawables(null, null, null, null); //画在右边
            }
            h.personContainer.setTag(uiContact);
        } else if (uiContact.type == UiContact.TYPE_SELECT) {
            UiUtilities.setVisibilitySafe(h.selectBtn, View.VISIBLE);
            h.personNameView.setText(uiContact.name);
            if (TextUtils.isEmpty(uiContact.job)) {
                UiUtilities.setVisibilitySafe(h.subNameView, View.GONE);
            } else {
                UiUtilities.setVisibilitySafe(h.subNameView, View.VISIBLE);
                h.subNameView.setText(uiContact.job);
            }
            UiUtilities.setVisibilitySafe(h.groupContainer, View.GONE);
            UiUtilities.setVisibilitySafe(h.orgContainer, View.GONE);
            UiUtilities.setVisibilitySafe(h.personContainer, View.VISIBLE);

            UiUtilities.setEnabledSafe(h.emailView, !TextUtils.isEmpty(uiContact.email));
            UiUtilities.setEnabledSafe(h.telphoneView, uiContact.telphones != null && !uiContact.telphones.isEmpty());
            UiUtilities.setEnabledSafe(h.cellphoneView, uiContact.cellphones != null && !uiContact.cellphones.isEmpty());

            UiUtilities.setEnabledSafe(h.emailContainer, h.emailView.isEnabled());
            UiUtilities.setEnabledSafe(h.telphoneContainer, h.telphoneView.isEnabled());
            UiUtilities.setEnabledSafe(h.cellphoneContainer, h.cellphoneView.isEnabled());

            UiUtilities.setVisibilitySafe(h.emailContainer, !TextUtils.isEmpty(uiContact.email) ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(h.telphoneContainer, uiContact.telphones != null && !uiContact.telphones.isEmpty() ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(h.cellphoneContainer, uiContact.cellphones != null && !uiContact.cellphones.isEmpty() ? View.VISIBLE : View.GONE);
            UiUtilities.setVisibilitySafe(h.tvLimitTip, View.GONE);
            // The tip is hidden and the name color restored before the checks below, which may
            // grey the row again.
            h.personNameView.setTextColor(context.getResources().getColor(R.color.color_333333));

            // Contacts already added get the enabled-checkbox icon, checked; they are never greyed
            // out and show no limit tip.
            if (uiContact.isAddPersion) {
                // The checkbox_select_enable icon marks contacts that were already added, as
                // distinct from checkbox_select for ones ticked in this session.
                h.selectBtn.setImageResource(R.drawable.checkbox_select_enable);
                h.selectBtn.setChecked(true);
            } else {
                UiUtilities.setVisibilitySafe(h.orgContainer, View.GONE);
                UiUtilities.setVisibilitySafe(h.personContainer, View.VISIBLE);
                //判断是否能邀请领导
                boolean isSeniorManager = true;
                FriendsContact friendsContact = PMDataManager.getInstance().getUserInformation();
                if (null != friendsContact) {
                    isSeniorManager = friendsContact.getSeniorManager();
                }
                // Three conditions must all hold for the row to be locked: the contact has
                // seniorManager == 1, the current user is not a senior manager, and isPersonCard
                // is false. For example, seniorManager 1, user flag false and isPersonCard false
                // gives the disable icon, a grey name and a visible limit tip.
                if (1 == uiContact.seniorManager && !isSeniorManager && !isPersonCard) {
                    h.selectBtn.setImageResource(R.drawable.checkbox_select_disable);
                    h.personNameView.setTextColor(context.getResources().getColor(R.color.color_999999));
                    UiUtilities.setVisibilitySafe(h.tvLimitTip, View.VISIBLE);
                } else {
                    // isSelected alone picks between the ticked and unticked icon, and setChecked
                    // keeps the checkbox state in step with the icon.
                    if (uiContact.isSelected) {
                        h.selectBtn.setImageResource(R.drawable.checkbox_select);
                        h.selectBtn.setChecked(true);
                    } else {
                        h.selectBtn.setImageResource(R.drawable.checkbox_no_select);
                        h.selectBtn.setChecked(false);
                    }
                }
            }
            // This is the same director-tag rule as for plain person rows, applied after the
            // checkbox state is set.
            if (1 == uiContact.deptManager) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.contacts_tag_director);
                drawable.setBounds(0, 0, CommDensityUtil.dip2px(context, 40), CommDensityUtil.dip2px(context, 20));
                h.personNameView.setCompoundDrawables(null, null, drawable, null); //画在右边
                h.personNameView.setCompoundDrawablePadding(10);
            } else {
                h.personNameView.setCompoundDrawables(null, null, null, null); //画在右边
            }
        } else {
            // Group headers show only their name text, with both the org and person containers
            // hidden.
            h.groupContainer.setText(uiContact.name);
            UiUtilities.setVisibilitySafe(h.groupContainer, View.VISIBLE);
            UiUtilities.setVisibilitySafe(h.orgContainer, View.GONE);
            UiUtilities.setVisibilitySafe(h.personContainer, View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row, reached later through the row's tag.
     */
    static class Holder {
        LinearLayout root;
        SideView personContainer;
        SideView orgContainer;
        TextView groupContainer;
        TextView nameView;
        TextView personNameView;
        TextView subNameView;
        View emailContainer;
        View emailView;
        View telphoneContainer;
        View telphoneView;
        View cellphoneView;
        View cellphoneContainer;
        View moreView;
        HeadRoundAngleImageView iamgeView;
        LinearLayout personContent;
        MoCheckBox selectBtn;
        View groupLine;
        View persionerView;
        TextView tvLimitTip;
    }
}
