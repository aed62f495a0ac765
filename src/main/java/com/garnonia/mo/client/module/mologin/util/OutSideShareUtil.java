/*
 * Reads files shared into the app by a send or send-multiple intent, turns each content URI into a
 * file path, and keeps the accepted image paths and at most one video path in the static shareBean
 * for later screens. Any unsupported or over-limit item shows a toast, clears shareBean and stops
 * the whole share. isNeedShare tells callers whether anything is waiting, and clearData resets
 * both static fields once the share has been handled.
 */
package com.garnonia.mo.client.module.mologin.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mologin.bean.OutSideShareBean;
import com.pingan.core.im.log.PALog;

import java.util.ArrayList;

/**
 * 系统其他地方分享过来的(两大类:分享图片；分享视频)
 */
public class OutSideShareUtil {
	public static final String EXTENSION_MP4 = ".mp4";
	public static final String EXTENSION_PNG = ".png";
	public static final String EXTENSION_JPG = ".jpg";
	public static final String EXTENSION_JPEG = ".jpeg";
	/**
	 * Set to true as soon as a send action is seen, even if the items are later rejected; only
	 * clearData sets it back to false.
	 */
	public static boolean isIntentShare = false;// 是否通过分享进入
	public static OutSideShareBean shareBean;

	/**
	 * 得到分享数据
	 */
	public static void getOutShareData(Activity context) {
		Intent intent = context.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			if (Intent.ACTION_SEND.equals(intent.getAction())
					|| Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {// 单个/多个分享
				isIntentShare = true;
				shareBean = new OutSideShareBean();
				ArrayList<String> imgShareData = new ArrayList<>(10);
				ArrayList<String> videoShareData = new ArrayList<>();
				if (Intent.ACTION_SEND.equals(intent.getAction())) {// 单个分享
					Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
					String videoOrImgPath = null;
					// A single share with no stream URI leaves the bean with empty lists, so
					// isNeedShare returns false.
					if (uri != null) {
						videoOrImgPath = getRealPathFromURI(context, uri);

						if (TextUtils.isEmpty(videoOrImgPath)) {
							CommToastUtil.show(context,
									context.getString(R.string.file_not_support));
							shareBean = null;
							return;
						} else if (videoOrImgPath.endsWith(EXTENSION_MP4)) {// 单视频分享
							videoShareData.add(videoOrImgPath);
						} else if (!(videoOrImgPath.endsWith(EXTENSION_PNG)
								|| videoOrImgPath.endsWith(EXTENSION_JPG) || videoOrImgPath.endsWith(EXTENSION_JPEG))) {
							CommToastUtil.show(context,
									context.getString(R.string.file_not_support));
							shareBean = null;
							return;
						} else {// 单图分享
							imgShareData.add(videoOrImgPath);
						}
						PALog.i("OutSideShareUtil", "type:" + intent.getType() + ",分享地址:" + videoOrImgPath);
					}
				} else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {// 多个分享
					ArrayList<Uri> list = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
					if (list != null) {
						for (Uri uri : list) {
							String videoOrImgPath = getRealPathFromURI(context, uri);

							if (TextUtils.isEmpty(videoOrImgPath)) {
								CommToastUtil.show(context,
										context.getString(R.string.file_not_support));
								shareBean = null;
								return;
							} else if (videoOrImgPath.endsWith(EXTENSION_MP4)) {// 视频分享，最多一个
								// A second video anywhere in the list rejects the whole share, not
								// just the extra file.
								if (videoShareData.size() > 0) {
									CommToastUtil.show(context,
											context.getString(R.string.share_video_max));
									shareBean = null;
									return;
								}
								videoShareData.add(videoOrImgPath);
							} else if (!(videoOrImgPath.endsWith(EXTENSION_PNG)
									|| videoOrImgPath.endsWith(EXTENSION_JPG) || videoOrImgPath.endsWith(EXTENSION_JPEG))) {
								CommToastUtil.show(context,
										context.getString(R.string.file_not_support));
								shareBean = null;
								return;
							} else {// 图片分享，最多9张
								// The check runs before the add: the ninth image sees size 8 and
								// is kept, while a tenth sees size 9 and rejects the whole share.
								if (imgShareData.size() > 8) {
									CommToastUtil.show(context,
											context.getString(R.string.share_image_max));
									shareBean = null;
									return;
								}
								imgShareData.add(videoOrImgPath);
							}
							PALog.i("OutSideShareUtil", "type:" + intent.getType() + ",分享地址:" + videoOrImgPath);
						}
					}

				}
				// The image list is always assigned, even when empty; of the video list only the
				// first entry is kept.
				shareBean.imgShareData = imgShareData;
				if (videoShareData.size() > 0) {
					shareBean.videoShareData = videoShareData.get(0);
				}
			}
		}

	}

	public static String getRealPathFromURI(Context context, Uri uri) {
		String result = null;
		ContentResolver resolver = context.getContentResolver();
		String[] proj = { MediaStore.Images.Media.DATA };
		// Queries only the DATA column; a null cursor means the resolver gave no answer, so the
		// URI's own path is used as it stands.
		Cursor cursor = resolver.query(uri, proj, null, null, null);
		// if cursor ==null -->uri is file provider
		if (cursor == null) {
			result = uri.getPath();
		} else {
			// An empty cursor or a missing column leaves the result null, which getOutShareData
			// treats as an unsupported file.
			if (cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (idx >= 0) {
					result = cursor.getString(idx);
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * 是否需要分享
	 */
	public static boolean isNeedShare() {
		// True when the bean holds at least one image path or a non-empty video path.
		return shareBean != null && (shareBean.imgShareData != null && shareBean.imgShareData.size() != 0
				|| !TextUtils.isEmpty(shareBean.videoShareData));
	}

	public static void clearData() {
		isIntentShare = false;
		shareBean = null;
	}
}
