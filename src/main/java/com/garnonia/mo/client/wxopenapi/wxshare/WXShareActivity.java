/*
 * Shares either an advert web page or an image (a card or a lottery result) to a WeChat chat or to
 * Moments. The actionStart overloads put extras into the intent, and onCreate reads them into
 * fields: image bytes, a bitmap, a URL, a type flag and the advert. onShareToFriend and
 * onShareToCircle take a View so they can act as click handlers. They switch on the type flag,
 * call shareAdvert or shareCard with the matching scene, and then log an analytics event. Each
 * share method builds a WXMediaMessage, sends it through api.sendReq and finishes.
 */
package com.garnonia.mo.client.wxopenapi.wxshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;
import com.garnonia.mo.client.module.moworkmain.util.MoUtilites;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

@Instrumented
public class WXShareActivity extends Activity {

	private IWXAPI api;

	/**
	 * Raw image bytes from PARAM_DATA; they stay null when the extra is absent.
	 */
	private byte[] datas = null;
	/**
	 * The image to share. Depending on the extras, it is decoded from datas, set to the launcher
	 * icon, or replaced later by an async advert image load.
	 */
	private Bitmap bmp = null;
	private String share_url = null;

	private static final String PARAM_DATA = "img_data";
	private static final String PARAM_URL = "url_data";
  private static final String PARAM_SHARE = "param_share";
  private static final String PARAM_ADVERT = "param_advert";
  public static final int TYPE_ADVERT = 0;
  public static final int TYPE_CARD = 1;
  public static final int TYPE_LOTTER = 2;

	/**
	 * Advert thumbnails are 150x150; card thumbnails are THUMB_SIZE/2 by THUMB_SIZE, which is 75
	 * wide by 150 tall.
	 */
	private static final int THUMB_SIZE = 150;
  /**
   * Stays -1 when PARAM_SHARE is missing; no switch case matches -1, so the share buttons then
   * send nothing.
   */
  private int type_flag = -1;
  private AdvertData advertData;

	/**
	 * Puts no extras, so type_flag becomes -1 and the share buttons do nothing past the install
	 * check.
	 */
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, WXShareActivity.class);
		// SINGLE_TOP reuses an instance that is already on top instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	/**
	 * With TYPE_CARD or TYPE_LOTTER, these bytes become the image passed to shareCard.
	 */
	public static void actionStart(Context context, byte[] datas,int type) {
		Intent intent = new Intent(context, WXShareActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(PARAM_DATA, datas);
		intent.putExtra(PARAM_SHARE,type);
		context.startActivity(intent);
	}


  public static void actionStart(Context context, AdvertData data,String shareUrl,int type) {
    Intent intent = new Intent(context, WXShareActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra(PARAM_URL,shareUrl);
    intent.putExtra(PARAM_SHARE,type);
    // onCreate reads this back with getSerializableExtra.
    intent.putExtra(PARAM_ADVERT,data);
    context.startActivity(intent);
  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_share);
		api = WXAPIFactory.createWXAPI(WXShareActivity.this, Constants.APP_ID);
		api.registerApp(Constants.APP_ID);
		datas = getIntent().getByteArrayExtra(PARAM_DATA);
    if(datas != null){
      bmp = BitmapFactoryInstrumentation.decodeByteArray(datas, 0, datas.length);
    }
		share_url = getIntent().getStringExtra(PARAM_URL);
    type_flag = getIntent().getIntExtra(PARAM_SHARE,-1);
    advertData = (AdvertData) getIntent().getSerializableExtra(PARAM_ADVERT);
    // For adverts, bmp starts as the launcher icon. The load callback replaces it when the remote
    // image arrives, so a tap before then shares the icon. If the load setup throws, the error is
    // printed and the icon stays.
    if(advertData != null){
      Bitmap drawable = UiUtilities.getDrawalbe(this, R.drawable.ic_launcher_pingan);
      try{
        bmp = drawable;
        ImageConfig config = new ImageConfig();
        // The requested size matches the launcher icon's dimensions.
        config.mWidht = drawable.getWidth();
        config.mHeight = drawable.getHeight();
        PAImage.getInstance(this).loadImageUrl(advertData.getImage(), config, new SimpleTarget<Bitmap>() {
          @Override
          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            bmp = resource;
          }
        });

      }catch (Exception e){
        e.printStackTrace();
      }
    }
    // For lottery shares, datas is decoded last, so this bitmap overrides any set above.
    if(type_flag == TYPE_LOTTER){
      bmp = BitmapFactoryInstrumentation.decodeByteArray(datas, 0, datas.length);
    }
		ActivityInfo.endTraceActivity(this.getClass().getName());
	}

	public void onShareToFriend(View view){
    // The install check comes first; without WeChat, a toast explains why and the screen closes.
    if (!api.isWXAppInstalled()) {
      Toast.makeText(this, R.string.wx_no_install_in_phone, Toast.LENGTH_SHORT)
          .show();
      finish();
    } else if (!MoUtilites.isFastDoubleClick())  // 很有必要检测是否重复点击
    {
      // The chat scene is WXSceneSession. Lottery and card both use shareCard and differ only in
      // the event labels logged. The share methods call finish, but the event logging after them
      // still runs because finish only schedules the close.
      switch (type_flag){
        case TYPE_ADVERT:
          shareAdvert(SendMessageToWX.Req.WXSceneSession);
          ArrayMap<String,Object> map = new ArrayMap<String, Object>();
          map.put(getString(R.string.label_share_to_friends),MoTCAgent.getUmValue());
          MoTCAgent.onEvent(this,getString(R.string.event_work_home),getString(R.string.label_share_to_friends),map);
          break;
        case TYPE_LOTTER:
          shareCard(SendMessageToWX.Req.WXSceneSession);
          ArrayMap<String,Object> map1 = new ArrayMap<String, Object>();
          map1.put(getString(R.string.label_activity_share_friends),MoTCAgent.getUmValue());
          MoTCAgent.onEvent(this,getString(R.string.event_activity_details),getString(R.string.label_activity_share_friends),map1);
          break;
        case TYPE_CARD:
          shareCard(SendMessageToWX.Req.WXSceneSession);
          ArrayMap<String,Object> map2 = new ArrayMap<String, Object>();
          map2.put(getString(R.string.label_user_personal_card_share_to_friends),MoTCAgent.getUmValue());
          MoTCAgent.onEvent(this,getString(R.string.event_user_center_detail),getString(R.string.label_user_personal_card_share_to_friends),map2);
          break;
      }

    }
  }

	public void onShareToCircle(View view){
    if (!api.isWXAppInstalled()) {
      Toast.makeText(this, R.string.wx_no_install_in_phone, Toast.LENGTH_SHORT)
          .show();
      finish();
    } else if (!MoUtilites.isFastDoubleClick())  // 很有必要检测是否重复点击
    {
      // Same dispatch as onShareToFriend, but with WXSceneTimeline, which posts to Moments, and
      // with the cycle labels.
      switch (type_flag){
        case TYPE_ADVERT:
          shareAdvert(SendMessageToWX.Req.WXSceneTimeline);
          ArrayMap<String,Object> map = new ArrayMap<String, Object>();
          map.put(getString(R.string.label_share_to_cycle), MoTCAgent.getUmValue());
          MoTCAgent.onEvent(this,getString(R.string.event_work_home),getString(R.string.label_share_to_cycle),map);
          break;
        case TYPE_LOTTER:
          shareCard(SendMessageToWX.Req.WXSceneTimeline);
          ArrayMap<String,Object> map1 = new ArrayMap<String, Object>();
          map1.put(getString(R.string.label_activity_share_cycle), MoTCAgent.getUmValue());
          MoTCAgent.onEvent(this,getString(R.string.event_activity_details),getString(R.string.label_activity_share_cycle),map1);
          break;
        case TYPE_CARD:
          shareCard(SendMessageToWX.Req.WXSceneTimeline);
          ArrayMap<String,Object> map2 = new ArrayMap<String, Object>();
          map2.put(getString(R.string.label_user_personal_card_share_to_cycle), MoTCAgent.getUmValue());
          MoTCAgent.onEvent(this,getString(R.string.event_user_center_detail),getString(R.string.label_user_personal_card_share_to_cycle),map2);
          break;
      }

    }
  }
  /**
   * Sends share_url as a web page card. The title and description both come from advertData, so
   * this path needs the advert extra to be present.
   */
  private void shareAdvert(final int flag){
    if (!api.isWXAppInstalled()) {
      Toast.makeText(this, R.string.wx_no_install_in_phone, Toast.LENGTH_SHORT)
          .show();
      finish();
    } else {
      // The launcher icon is the fallback when no image was set or loaded.
      if(bmp == null){
        bmp = UiUtilities.getDrawalbe(this, R.drawable.ic_launcher_pingan);
      }
      WXWebpageObject webpage = new WXWebpageObject();
      webpage.webpageUrl = share_url;
      WXMediaMessage msg = new WXMediaMessage(webpage);
      msg.title = advertData.getTitie();
      msg.description = advertData.getTitie();
      Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
          THUMB_SIZE, true);
      msg.thumbData = Util.bitmapToByteArray(thumbBmp, true);

      SendMessageToWX.Req req = new SendMessageToWX.Req();
      // The transaction ID is "webpage" followed by the current millis, for example "webpage1234".
      req.transaction = buildTransaction("webpage");
      req.message = msg;
      req.scene = flag;
      api.sendReq(req);
      finish();
    }
  }
  /**
   * Sends bmp itself as an image. If bmp is null or already recycled, nothing is sent and the
   * activity stays open.
   */
  private void shareCard(final int flag){
    if (!api.isWXAppInstalled()) {
      Toast.makeText(this, R.string.wx_no_install_in_phone, Toast.LENGTH_SHORT)
          .show();
      finish();
    } else {

      if (bmp != null && !bmp.isRecycled()) {
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE / 2,
            THUMB_SIZE, true);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = flag;
        api.sendReq(req);
        // Recycling after the send means a second call finds bmp recycled and sends nothing.
        bmp.recycle();
        finish();
      }

    }
  }

	/**
	 * A null type gives just the millis, for example "1234"; "img" at the same instant gives
	 * "img1234".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	@Override
	public void finish() {
		// Share paths close through here, so the finish is traced after super.finish.
		super.finish();
		ActivityInfo.finishActivity(this.getClass().getName());
	}
	@Override
	public void onPause() {
		ActivityInfo.pauseActivity(this.getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		// The resume trace brackets super.onResume, with its end recorded after super returns.
		ActivityInfo.resumeActivity(this.getClass().getName(),this.getClass().getName());
		super.onResume();
		ActivityInfo.endResumeTrace(this.getClass().getName());
	}

	@Override
	public void onStart() {
		ActivityInfo.onStartTrace(this.getClass().getSimpleName());
		super.onStart();
		ActivityInfo.endStartTrace(this.getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		// The stop is traced only after super.onStop has run.
		super.onStop();
		ActivityInfo.stopActivity();
	}
}
