/*
 * Turns a tapped phone link in chat text into a popup of actions. onClick hides the soft keyboard
 * when the view belongs to an Activity, then shows a PupDialog at the bottom centre whose tip text
 * carries the number without its "tel:" prefix. The dialog reports the chosen row to pupEvent,
 * which dials, opens the contact screen or copies the bare number, and then closes the dialog. The
 * inherited url field holds the full link and feeds both the tip text and each action.
 */
package com.garnonia.mo.client.module.mochat.view.linkify;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.garnonia.lib.androidtools.util.ComUIUtiles;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;

public class PhoneLinkifySpan extends WebLinkifySpan
{
  private static final String TAG = "Im";

  public PhoneLinkifySpan( String url )
  {
    super( url );
  }

  @Override
  public void onClick( final View widget )
  {
    final Context context = widget.getContext();
    // The keyboard helper takes an Activity, so other contexts skip this step and go straight to
    // the popup.
    if( context instanceof Activity )
    {// 在点击电话之前，隐藏软键盘
      ComUIUtiles.hideInputMethod( (Activity) context );
    }
    // The tip string resource is formatted with the bare number from getSourceUrl; the row the
    // user picks comes back to pupEvent as an index.
    PupDialog dialog = new PupDialog( context, "21", pupEvent, context.getString( R.string.linkify_pup_phone_tip,
                                                                                   getSourceUrl() ) );
    dialog.showAtLocation( widget, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
  }

  /**
   * 获取电话号码（去掉 "tel:" 前缀）
   * 
   * @return
   */
  private String getSourceUrl()
  {
    // Drops as many leading characters as "tel:" has, so "tel:10086" gives "10086". A null or
    // empty url, or one shorter than four characters, comes back unchanged.
    String phone = url;
    String telTag = "tel:";
    int startIndex = telTag.length();
    if( !TextUtils.isEmpty( url ) && phone.length() >= startIndex )
    {
      phone = url.substring( startIndex );
    }
    return phone;
  }

  private PupDialog.PupEvent pupEvent = new PupDialog.PupEvent() {

    @Override
    public void itemOnClick( PupDialog pup, View closeBtn, int index )
    {
      Context context = closeBtn.getContext();
      switch( index )
      {
      case 0:// 拨打
        // Row 0 opens the full "tel:" uri with ACTION_VIEW so the system picks the handler; the
        // app's package name rides along as the application id extra.
        try
        {
          Uri uri = Uri.parse( url );
          Intent intent = new Intent( Intent.ACTION_VIEW, uri );
          intent.putExtra( Browser.EXTRA_APPLICATION_ID, context.getPackageName() );
          context.startActivity( intent );
        }
        catch( ActivityNotFoundException e )
        {// 捕获异常信息
          Toast.makeText( context, R.string.linkify_pup_phone_error_tip, Toast.LENGTH_LONG ).show();
        }
        break;
      case 1:// 添加到联系人
        // Row 1 asks the contacts app to show the contact matching the number, or to offer
        // creating one; the flag clears that screen from the task when the task is reset.
        try
        {
          Uri newUri = Uri.parse( url );
          Intent intent = new Intent( ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, newUri );
          intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
          context.startActivity( intent );
        }
        catch( ActivityNotFoundException e )
        {// 捕获异常信息
          Toast.makeText( context, R.string.linkify_pup_phone_error_tip, Toast.LENGTH_LONG ).show();
        }
        break;
      case 2:// 复制
        // Row 2 copies the bare number, not the "tel:" form, through the older text clipboard
        // manager.
        String copyUrl = getSourceUrl();
        ClipboardManager coypmanager = (ClipboardManager) context.getSystemService( Context.CLIPBOARD_SERVICE );
        coypmanager.setText( copyUrl );

        Toast.makeText( context, R.string.copy_successful, Toast.LENGTH_SHORT ).show();
        break;
      default:
        break;
      }

      // Runs after every row, including unknown indexes and launches that failed, so the popup
      // always closes.
      pup.dismiss();
    }
  };
}
