/*
 * Binds group members into swipeable list rows, each holding a SideslipView whose open screen is
 * remembered across scrolling. The screens map belongs to the caller and is shared. getView reads
 * a member's saved screen through getScreenIndex. onScreenChange writes the new screen back, and
 * the adapter receives it because it registers itself as each row's callback. Both use the same
 * key, the member's umId or its jid when umId is null, so a lookup and an update always hit the
 * same entry. setData replaces the list and refreshes the rows.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.bean.UiImGroupMember;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;

import java.util.List;
import java.util.Map;

public class MemberListAdapter extends BaseAdapter implements SideslipView.Callback{
    
    private Context context;
    private List<UiImGroupMember> contacts;
    /**
     * Maps each member key to a SideslipView screen index; it comes from the constructor and is
     * changed in place, so the caller sees every swipe.
     */
    private Map<String, Integer> screens;
    
    private SideslipListView listView;


	@Override
	public void onScreenChange(View view, int screen){
		// The tag is the UiImGroupMember that getView stored on this SideslipView, so a recycled
		// row reports the member it shows now; a view with no tag is ignored.
		UiImGroupMember group = (UiImGroupMember) view.getTag();
		if(group != null){
			if(group.getImGroupMember().getUmId() == null){
				screens.put(group.getImGroupMember().getJid(), screen);
			} else {
				screens.put(group.getImGroupMember().getUmId(), screen);
			}
		}
	}
    public MemberListAdapter(Context context, SideslipListView listView, Map<String, Integer> screens) {
        super();
        this.context = context;
        this.listView = listView;
        this.screens = screens;
    }

    public void setData(List<UiImGroupMember> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }
    
    public List<UiImGroupMember> getData() {
    	return contacts;
    }

    @Override
    public int getCount() {
        // Before any data is set the list counts as empty instead of failing.
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return contacts != null ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choose_member_list_item, null);
            // 寻找控件
            holder.image = (HeadRightAngleThirtySixImageView) convertView.findViewById(R.id.main_contact_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.main_contact_item_line1);
            holder.catalogView = (TextView) convertView.findViewById(R.id.tv_category);
            holder.sideslipView = (SideslipView) convertView.findViewById(R.id.sideslip);
            // The row is registered with the list only when it is first inflated, so each
            // SideslipView is added once however often the row is recycled.
            listView.addSideslipView(holder.sideslipView);
            // 设置回调事件
            if(holder.sideslipView != null){
            	holder.sideslipView.setCallback(this);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        UiImGroupMember data = contacts.get(position);
        
        // Position and screen are reset on every bind because a recycled row may still show
        // another member's swipe state; a member with no saved entry starts on screen 0.
        holder.sideslipView.setListView(listView, position);
        holder.sideslipView.switchToScreen(getScreenIndex(data));
        
        holder.sideslipView.setTag(data);
        
        ImGroupMember type = data.getImGroupMember();
        // The entry whose name equals the chat_choose_all_reminder string shows that name alone;
        // every other named member shows name(umId), e.g. "Li" with umId "u1" gives "Li(u1)".
        if(!TextUtils.isEmpty(data.getUmName()) && data.getUmName().equals(context.getResources().getString(R.string.chat_choose_all_reminder))){
            holder.text.setText(data.getUmName());
        }else{
            //若不存在成员名，则显示ID
            holder.text.setText(TextUtils.isEmpty(data.getUmName())?type.getUmId():data.getUmName()+"("+type.getUmId()+")");
        }
      
        holder.catalogView.setText(data.getCatalog());
        UiUtilities.setVisibilitySafe(holder.catalogView, data.isShowCatalog() ? View.VISIBLE : View.GONE);
        
        ImageData imageData = new ImageData();
        imageData.url = type.getIconUrl();
        // The icon URL is appended, encoded, as the imageUrl query parameter of the image action.
        imageData.downloadUrl = MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(imageData.url);
        imageData.resId = R.drawable.ic_contact_head_default;
        // The same special entry swaps the contact placeholder for the group placeholder.
        if(!TextUtils.isEmpty(data.getUmName()) && data.getUmName().equals(context.getResources().getString(R.string.chat_choose_all_reminder))){
            imageData.resId = R.drawable.photo_default_group;
        }
        imageData.needCookie = true;
        
        holder.image.loadImage(imageData);
        
        return convertView;
    }
    
    private Integer getScreenIndex(UiImGroupMember data){
    	Integer index = null;
    	
    	if(data.getImGroupMember().getUmId() == null){
    		index =  screens.get(data.getImGroupMember().getJid());
    	} else {
    		index =  screens.get(data.getImGroupMember().getUmId());
    	}
    	
    	// A key with no entry, such as a member never swiped, gives screen 0.
    	return index == null ? 0 : index;
    }

    private static class ViewHolder {
        HeadRightAngleThirtySixImageView image;
        TextView text;
        TextView catalogView;
        SideslipView sideslipView;
    }
}
