/*
 * Styles link spans in chat text and opens them in the app's web view. updateDrawState paints the
 * link text blue; setUpStyle and setDownStyle lay a transparent or red background with blue or
 * white text over a range for the released and pressed looks. onClick drops taps that come within
 * 500 ms of the last accepted one and, only while WebViewTools.isNewWebView is set, maps the URL
 * to a public account domain and starts WebViewActivity.
 */
package com.garnonia.mo.client.module.mochat.view.linkify;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.pingan.paimkit.module.chat.PublicAccountUrlAdapter;

public class WebLinkifySpan extends LinkifySpan
{

  public WebLinkifySpan( String url )
  {
    super( url );
  }

  private static final int COLOR_TEXT_UP = Color.parseColor( "#0749D1" );

  /**
   * Alpha is zero, so the released look shows no background at all.
   */
  private static final int COLOR_BACKGROUD_UP = 0x00000000;
  private static final int COLOR_BACKGROUD_DOWN = Color.parseColor( "#FD3E4D" );
  private static final int COLOR_TEXT_DOWN = 0xFFFFFFFF;

  /**
   * Time in milliseconds of the last accepted click; it starts at 0, so the first tap always
   * passes. Taps at 1000 and 1300 ms: the second is dropped; a third at 1600 ms is accepted.
   */
  private long mTempTime;

  @Override
  public void updateDrawState( TextPaint ds )
  {
    // 设置超链接字体颜色
    ds.setColor( COLOR_TEXT_UP );
  }

  @Override
  public void setUpStyle( Spannable stext, int ssStart, int ssEnd )
  {
    // Exclusive on both ends, so text inserted at either edge of the range does not pick up these
    // colours.
    stext.setSpan( new BackgroundColorSpan( COLOR_BACKGROUD_UP ), ssStart, ssEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 设置背景色。
    stext.setSpan( new ForegroundColorSpan( COLOR_TEXT_UP ), ssStart, ssEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 设置字体颜色。
  }

  @Override
  public void setDownStyle( Spannable stext, int ssStart, int ssEnd )
  {
    stext.setSpan( new BackgroundColorSpan( COLOR_BACKGROUD_DOWN ), ssStart, ssEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 设置背景色。
    stext.setSpan( new ForegroundColorSpan( COLOR_TEXT_DOWN ), ssStart, ssEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ); // 设置字体颜色。
  }

  @Override
  public void onClick( View widget )
  {
    // 防止500ms内重复点击
    long currentTime = System.currentTimeMillis();
    if( currentTime - mTempTime < 500 )
    {
      return;
    }
    mTempTime = System.currentTimeMillis();
    Context context = widget.getContext();
    // 跳转到WebViewActivity + url

    if( WebViewTools.isNewWebView )
    {
      // With the flag off the click ends here, having only updated mTempTime.
      String domain = PublicAccountUrlAdapter.getPublicAccountDomain( getURL() );

      WebViewActivity.actionStart( context, domain, null, true, true );
    }
  }

  public static final String PASSWORD_REDPACKET_PATH = "/peimcnl/upgradeTips/index.html";
}
