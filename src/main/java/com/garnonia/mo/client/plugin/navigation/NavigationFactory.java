/*
 * Static helpers build preset NavigationProxy instances for three types and turn a comma-separated
 * id string into a set, with createDefaultSet applying this to DEFAULT_SORT.
 */
package com.garnonia.mo.client.plugin.navigation;

import android.content.Context;

import com.garnonia.mo.client.R;

import java.util.HashSet;

public class NavigationFactory
{
  public static HashSet<String> change2set(String s)
  {
    HashSet<String> set = new HashSet<String>();
    // The string is split on single commas without trimming, String.split drops trailing empty
    // pieces, and the set collapses repeats, so "0,4,0" gives {"0","4"}. A null argument throws
    // NullPointerException.
    String[] parts = s.split("[,]");
    int i = 0;
    int count = parts.length;
    while (i < count)
    {
      set.add(parts[i]);
      i += 1;
    }
    return set;
  }
  
  public static NavigationProxy createPublicAccount(Context context)
  {
    NavigationProxy proxy = new NavigationProxy();
    proxy.type = Navigation.TYPE_PUBLIC_ACCOUNT;
    proxy.subUnit = "PUBLIC_ACCOUNT";
    proxy.backgroundImageResId = R.drawable.icon_work_public;
    proxy.navigationName = context.getString(R.string.main_public_account);
    return proxy;
  }
  
  public static NavigationProxy createTest(Context context)
  {
    // No subUnit is set here or in createTestProxy, so NavigationProxy.equals falls back to type
    // and the two results are equal to each other.
    NavigationProxy proxy = new NavigationProxy();
    proxy.type = Navigation.TYPE_TEST;
    proxy.backgroundImageResId = R.drawable.main_test;
    proxy.navigationName = context.getString(R.string.main_test);
    return proxy;
  }
  
  public static NavigationProxy createTestProxy(Context context)
  {
    // This leaves navigationName null and does not use context.
    NavigationProxy proxy = new NavigationProxy();
    proxy.type = Navigation.TYPE_TEST;
    proxy.backgroundImageResId = R.drawable.icon_test;
    return proxy;
  }
  
  public static NavigationProxy createVideoMeeting(Context context)
  {
    NavigationProxy proxy = new NavigationProxy();
    proxy.type = Navigation.TYPE_VIDEO_MEETING_INFO;
    proxy.subUnit = "VIDEO_MEETING";
    proxy.backgroundImageResId = R.drawable.work_video_meeting;
    proxy.navigationName = context.getString(R.string.video_meeting);
    return proxy;
  }
  
  public static HashSet<String> createDefaultSet()
  {
    // The set holds strings, so look up String.valueOf(type).
    return change2set(Navigation.DEFAULT_SORT);
  }
}
