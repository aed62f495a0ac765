/*
 * Feeds a grid of share menu items. Each MoreIcon supplies a title, an icon and a type, and
 * getView binds it into a recycled cell. One click listener reads the item back from the button
 * tag and hands it to the registered OnMenuListener. MoreIcon.Factory builds the stock items from
 * string and drawable resources. Until setOnMenuListener is called, taps are ignored.
 */
package com.garnonia.mo.client.commons.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;

import java.util.List;

/**
 * 分享Adapter
 * 
 */
public class CommonShareAdapter extends BaseAdapter {
    
    @SuppressWarnings("unused")
    private static final String TAG = "CommonShareAdapter";
    private LayoutInflater mInflater;
    private List<MoreIcon> mData;
    private OnMenuListener mOnMenuListener;
    
    /**
     * Keeps the caller's list itself rather than a copy; a null list makes the adapter report zero
     * items.
     */
    public CommonShareAdapter(Context context, List<MoreIcon> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }
    
    @Override
    public int getCount() {
        return this.mData == null ? 0 : mData.size();
    }
    
    @Override
    public Object getItem(int position) {
        return this.mData == null ? null : mData.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position and not the item when the list
        // changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates share_pup_item only when no recycled view is offered. The button and label are
        // cached in a ViewHolder stored as the view's tag, so later binds skip findViewById.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.share_pup_item, null);
            viewHolder.btn = (Button) convertView.findViewById(R.id.share_item_icon);
            viewHolder.text = (TextView) convertView.findViewById(R.id.share_item_text);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MoreIcon data = mData.get(position);
        viewHolder.text.setText(data.title);
        // The normal icon is set on every bind, before the disabled check, so a recycled cell that
        // last showed a disabled item gets its normal icon back.
        viewHolder.btn.setBackgroundResource(data.iconResId);
        if(!data.isEnabled) {
            viewHolder.btn.setBackgroundResource(data.iconEnableResId);
        }
        // The item travels on the button's tag so the single shared clickListener can tell which
        // cell was tapped.
        viewHolder.btn.setTag(data);
        viewHolder.btn.setOnClickListener(clickListener);
        return convertView;
    }
    
    /**
     * Shared by all cells. It records the click with CrashTrail, then forwards the tagged item
     * only when both the item and a menu listener exist.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v,
                    CommonShareAdapter.class);
            MoreIcon iconData = (MoreIcon) v.getTag();
            if(iconData != null && mOnMenuListener != null) {
                mOnMenuListener.onMenuClick(iconData);
            }
        }
    };

    static class ViewHolder{
        Button btn;
        TextView text;
    }
    
    public void setOnMenuListener(OnMenuListener mOnMenuListener) {
        this.mOnMenuListener = mOnMenuListener;
    }
    
    /**
     * One menu entry. type holds one of the TYPE_ codes, which SharePopWindow switches on and
     * ShareUtil also matches as digits inside a platform string. When isEnabled is false, the
     * adapter draws iconEnableResId instead of iconResId.
     */
    public static class MoreIcon{
        public static final int MORE_TYPE_DEFAULT = 100;
        public static final int MORE_TYPE_OUT_SHARE = 200;
        
        
        public static final int MORE_TYPE_SHARE = 300;
        public static final int TYPE_SHARE_FORWARD = 1;
        public static final int TYPE_SHARE_TO_WEIXIN_FRIEND = 2;
        public static final int TYPE_SHARE_TO_WEIXIN_FRIEND_CIRCLE = 3;
        public static final int TYPE_SHARE_TO_QQFRIEND = 4;
        public static final int TYPE_SHARE_TO_QQZORN = 5;
        public static final int TYPE_SHARE_TO_XINA_WEIBO = 6;
        public static final int TYPE_SHARE_TO_SMS = 7;
        public static final int TYPE_OPEN_BROWSER = 9;
        public static final int TYPE_SHARE_TO_COMMUNITY = 10;
        public static final int TYPE_COPY_LINK = 11;
        public static final int TYPE_SHARE_TO_FRIEND = 12;
        public static final int TYPE_REFRESH_PAGE = 13;
        public static final int TYPE_EDIT_CARD = 14;
        public String title;
        public int iconResId;
        public int type;
        public boolean isEnabled = true;
        public int iconEnableResId = -1;
        
        /**
         * Each factory returns a new item with its type, a title from a string resource and an
         * icon drawable. Only the two factories that take a boolean can produce a disabled item.
         */
        public static final class Factory{
            
            public static MoreIcon createRefreshIcon(Context context){
                MoreIcon icon = new MoreIcon();
                icon.type = TYPE_REFRESH_PAGE;
                icon.title = context.getString(R.string.share_refresh_page);
                icon.iconResId = R.drawable.share_refresh;
                return icon;

            }

            /**
             * create menu share to friend item
             * @return
             */
            public static MoreIcon createShareForward(Context context){
                MoreIcon icon = new MoreIcon();
                icon.type = TYPE_SHARE_FORWARD;
                icon.title = context.getString(R.string.share_forward);
                icon.iconResId = R.drawable.share_to_friend;
                return icon;
            }
            
            public static MoreIcon createCopyLinkIcon(Context context){
                MoreIcon icon = new MoreIcon();
                icon.type = TYPE_COPY_LINK;
                icon.title = context.getString(R.string.scanner_clip_link);
                icon.iconResId = R.drawable.share_clip_link;
                return icon;
            }

            public static MoreIcon createOpenBrowserIcon(Context context){
                MoreIcon icon = new MoreIcon();
                icon.type = TYPE_OPEN_BROWSER;
                icon.title = context.getString(R.string.share_open_browser);
                icon.iconResId = R.drawable.share_browser_icon;
                
                return icon;
            }
            
            /**
             * b becomes isEnabled; false makes the grid draw iconEnableResId for this item.
             */
            public static MoreIcon createShare2WeixinFriendIcon(Context context,boolean b){
                MoreIcon icon = new MoreIcon();
                icon.type = TYPE_SHARE_TO_WEIXIN_FRIEND;
                icon.title = context.getString(R.string.share_weixin_friend);
                icon.isEnabled = b;
                icon.iconResId = R.drawable.share_weichat_friend_icon;
                return icon;
            }


            public static MoreIcon createShare2WeixinFriendCircle(Context context,boolean b){
                MoreIcon icon = new MoreIcon();
                icon.type = TYPE_SHARE_TO_WEIXIN_FRIEND_CIRCLE;
                icon.title = context.getString(R.string.share_weixin_friendcircle);
                icon.isEnabled = b;
                icon.iconResId = R.drawable.share_weichat_friendcricle_icon;
                return icon;
            }

            public static MoreIcon creatEditCard(Context context){
                MoreIcon icon = new MoreIcon();
                icon.type =TYPE_EDIT_CARD;
                icon.title = context.getString(R.string.edit_card);
                icon.iconResId = R.drawable.edit_namecard;
                return icon;
            }
            
            public static MoreIcon createShareSMS(Context context){
                MoreIcon icon = new MoreIcon();
                icon.type =TYPE_SHARE_TO_SMS;
                icon.title = context.getString(R.string.share_to_sms);
                icon.iconResId = R.drawable.share_sms_icon;
                
                return icon;
            }
            

        }
        
    }
    
}
