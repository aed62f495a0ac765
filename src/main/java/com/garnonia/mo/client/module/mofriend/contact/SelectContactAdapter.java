/*
 * Feeds a list view of selectable contacts, drawing an avatar, a display name, an optional
 * category header and a checkbox on each row. The checkbox image shows the contact's state. Three
 * lists come from the caller and are stored by reference, not copied: datas holds the rows,
 * mMSelectGroupDataList the people already in the group, and mUiContact the current selection.
 * After changing them the caller uses setData or one of the setDatas overloads, which call
 * notifyDataSetChanged so the list redraws. Membership is decided by matching jid, with a fallback
 * to a user-name comparison in isAdded.
 */
package com.garnonia.mo.client.module.mofriend.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.garnonia.view.custom.MoCheckBox;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.List;

public class SelectContactAdapter extends BaseAdapter {

    private Context                    context;

    /**
     * Rows shown by the list; null counts as an empty list, since getCount then returns 0.
     */
    private List< UiSelectContactData > datas                = null;

    // 已在群中的成员，显示为不可选
    private ArrayList< UiSelectContactData > mMSelectGroupDataList;

    /**
     * Contacts currently selected; rows found here are drawn checked. It may be null, and every
     * lookup in getView and isAdded guards against that.
     */
    private ArrayList< UiSelectContactData > mUiContact;

    /**
     * Leaves both membership lists null, so no row is marked as added or selected until setDatas
     * is called.
     */
    public SelectContactAdapter ( Context context ) {
        super ( );
        this.context = context;
    }

    public SelectContactAdapter ( Context context , ArrayList< UiSelectContactData > mGroupDataList , ArrayList< UiSelectContactData > contact ) {
        super ( );
        this.context = context;
        this.mMSelectGroupDataList = mGroupDataList;
        this.mUiContact = contact;
    }

    public void setData ( List< UiSelectContactData > newData ) {
        this.datas = newData;
        this.notifyDataSetChanged ( );
    }

    /**
     * Replaces all three lists at once and redraws. The lists are kept by reference, so later
     * changes by the caller show on the next redraw.
     */
    public void setDatas ( List< UiSelectContactData > mDatas , ArrayList< UiSelectContactData > allGroupDataList , ArrayList< UiSelectContactData > select ) {
        this.mMSelectGroupDataList = allGroupDataList;
        this.datas = mDatas;
        this.mUiContact = select;
        this.notifyDataSetChanged ( );
    }

    /**
     * Updates only the membership and selection lists, keeps the current rows, then redraws.
     */
    public void setDatas ( ArrayList< UiSelectContactData > allGroupDataList , ArrayList< UiSelectContactData > select ) {
        this.mMSelectGroupDataList = allGroupDataList;
        this.mUiContact = select;
        this.notifyDataSetChanged ( );
    }

    @Override
    public int getCount ( ) {
        return datas != null ? datas.size ( ) : 0;
    }

    @Override
    public Object getItem ( int arg0 ) {
        return datas != null ? datas.get ( arg0 ) : null;
    }

    @Override
    public long getItemId ( int arg0 ) {
        // Uses the position as the id, so an id names a row position, not a contact, and changes
        // when the data changes.
        return arg0;
    }

    @Override
    public View getView ( int arg0 , View convertView , ViewGroup parent ) {
        ViewHolder holder = null;
        // Inflates the row and caches its child views in a ViewHolder only when there is no
        // recycled row; a recycled row reuses the holder stored in its tag.
        if ( convertView == null ) {
            holder = new ViewHolder ( );
            convertView = LayoutInflater.from ( context ).inflate ( R.layout.activity_select_contact_item , parent , false );
            holder.headView = ( HeadRightAngleThirtySixImageView ) convertView.findViewById ( R.id.head_view );
            holder.nickName = ( TextView ) convertView.findViewById ( R.id.contact_nick );
            holder.selectBtn = ( MoCheckBox ) convertView.findViewById ( R.id.contact_selected_id );
            holder.catalogView = ( TextView ) convertView.findViewById ( R.id.tv_category );
            holder.viewLine = convertView.findViewById ( R.id.view_line );
            convertView.setTag ( holder );
        } else {
            holder = ( ViewHolder ) convertView.getTag ( );
        }
        // datas is not null-checked here; the list only asks for views when getCount is above
        // zero, and that needs a non-null datas.
        final UiSelectContactData contact = datas.get ( arg0 );
        // The checkbox is disabled on every row, so it only shows state; its image and checked
        // flag are set below.
        UiUtilities.setEnabledSafe ( holder.selectBtn , false );
        // The branch order sets precedence: already in the group beats Type 1, which beats being
        // selected. For example, a contact that is both in the group and in mUiContact gets the
        // added image, not the checked one.
        if ( isAdded ( contact ) ) {
            // 已加入
            holder.selectBtn.setImageResource ( R.drawable.checkbox_select_enable );
            holder.selectBtn.setClickable ( false );
        } else if ( contact.Type == 1 ) {
            holder.selectBtn.setImageResource ( R.drawable.checkbox_select_enable_no );
            holder.selectBtn.setClickable ( false );
        } else if ( mUiContact != null && mUiContact.contains ( contact ) ) {
            holder.selectBtn.setImageResource ( R.drawable.checkbox_select );
            holder.selectBtn.setChecked ( true );
            PALog.d ( "zxc" , "meiyou22" );
        } else if ( mUiContact != null && isContains ( mUiContact , contact ) ) {
            holder.selectBtn.setImageResource ( R.drawable.checkbox_select );
            holder.selectBtn.setChecked ( true );
            PALog.d ( "zxc" , "meiyou22" );
        } else {
            PALog.d ( "zxc" , "you22" );
            holder.selectBtn.setImageResource ( R.drawable.checkbox_no_select );
            holder.selectBtn.setChecked ( false );
        }

        if ( holder.nickName != null ) {
            holder.nickName.setText ( contact.display );
        }
        if ( holder.catalogView != null ) {
            holder.catalogView.setText ( contact.category );
        }
        // The category header and its divider line share one flag, so they always show or hide
        // together.
        UiUtilities.setVisibilitySafe ( holder.catalogView , contact.showCategory ? View.VISIBLE : View.GONE );
        UiUtilities.setVisibilitySafe ( holder.viewLine , contact.showCategory ? View.VISIBLE : View.GONE );
        if ( holder.headView != null ) {
            // The display URL and the download URL are both the contact's head image URL.
            // headImageResId is passed along as resId, and the request is marked to send cookies.
            ImageData data = new ImageData ( );
            data.url = contact.headImageUrl;
            data.downloadUrl = data.url;
            data.resId = contact.headImageResId;
            data.needCookie = true;
            holder.headView.loadImage ( data );
        }
        return convertView;
    }

    static class ViewHolder {
        TextView                        catalogView;

        MoCheckBox                      selectBtn;

        TextView                        nickName;

        HeadRightAngleThirtySixImageView headView;

        View                            viewLine;

    }

    /**
     * Returns true when the contact is already in mMSelectGroupDataList, first by isContains and
     * then by comparing user names without regard to case. An empty or null group list, or a null
     * contact, gives false. If the contact's user name is null, equalsIgnoreCase throws
     * NullPointerException, which is caught and leads to false. For example, a contact with no jid
     * and no fc user name is never found by the second test.
     */
    public boolean isAdded ( UiSelectContactData data ) {
        boolean flag = false;
        ArrayList< UiSelectContactData > result = mMSelectGroupDataList;

        if ( result == null || result.size ( ) == 0 || data == null ) {
            return false;
        }
        if ( isContains ( result , data ) ) {
            return true;
        }
        try {
            String dataUserName = getUserName ( data );
            // 取所有成员userName比较
            for ( UiSelectContactData resultData : result ) {
                String resultUserName = getUserName ( resultData );
                if ( dataUserName.equalsIgnoreCase ( resultUserName ) ) {
                    return true;
                }
            }
        } catch ( NullPointerException e ) {
            e.printStackTrace ( );
        }
        return flag;
    }

    /**
     * Collects one key per entry: its jid, or, when the jid is empty, its fc nickname if there is
     * one; entries with neither add nothing. Only data.jid is looked up, so an entry keyed by
     * nickname matches only when the contact's jid equals that nickname.
     */
    private boolean isContains ( ArrayList< UiSelectContactData > result , UiSelectContactData data ) {
        List< String > mJidList = new ArrayList< String > ( );
        for ( UiSelectContactData uiSelectContactData : result ) {
            if ( !TextUtils.isEmpty ( uiSelectContactData.jid ) ) {
                mJidList.add ( uiSelectContactData.jid );
            } else {
                if ( uiSelectContactData.fc != null && !TextUtils.isEmpty ( uiSelectContactData.fc.getNickname ( ) ) ) {
                    mJidList.add ( uiSelectContactData.fc.getNickname ( ) );
                }

            }
        }
        if ( data != null && mJidList.contains ( data.jid ) ) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Prefers jid and falls back to fc's user name only when jid is empty. When neither is usable
     * it returns the jid as it is, which may be null or empty.
     */
    private String getUserName ( UiSelectContactData contact ) {
        String userName = contact.jid;
        if ( TextUtil.isEmpty ( userName ) ) {
            if ( contact.fc != null && !TextUtil.isEmpty ( contact.fc.getUserName ( ) ) ) {
                userName = contact.fc.getUserName ( );
            }
        }
        return userName;
    }

}
