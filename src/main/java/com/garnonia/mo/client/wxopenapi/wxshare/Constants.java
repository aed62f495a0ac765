/*
 * Reads the WeChat app ID once, when the class loads.
 */
package com.garnonia.mo.client.wxopenapi.wxshare;

import com.pingan.core.im.PAConfig;

public class Constants {
  public static final String APP_ID = PAConfig.getConfig("WECHAT_APP_ID");
}
