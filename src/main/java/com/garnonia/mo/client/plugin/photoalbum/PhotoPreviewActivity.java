/*
 * Shows photos full screen in a ViewPager, either every photo of an album or only the photos
 * already chosen, and lets the user select or deselect the photo on the current page. The static
 * launchers pack the list, album, limit and flags into the intent. onCreate then runs initView,
 * initListener and initData in that order, and initData reads those extras back and builds the
 * adapter. Each toggle keeps three things in step: the PhotoItem flag, its numbered position among
 * the adapter's items, and mSelectedList. The complete button returns the selection with
 * RESULT_OK, while back returns it, together with the synced album, under RESULT_CANCELED.
 */
package com.garnonia.mo.client.plugin.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.plugin.photoalbum.adapter.PreViewAdapter;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoAlbum;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class PhotoPreviewActivity extends BaseActivity {

	private Button mLeft_btn;
	private Button mSelect_btn;

	private View mSrc_layout;
	private CheckBox mSrc_box;
	private TextView mSelected_tv;

	private TextView mComplete;
	private View mCompleteLayout;

	private ViewPager mViewPager;

	/**
	 * Upper bound on how many photos may be selected; initData falls back to 9 when the extra is
	 * absent.
	 */
	private int mSelectMaxSize;

	private PhotoAlbum mAlbum;

	/**
	 * Selected photos in the order they were picked; this list is what goes back to the caller. It
	 * may start out null when the preview-all launcher was given a null list.
	 */
	private List<PhotoItem> mSelectedList;

	/**
	 * True when the pager shows the album's own items, which then carry the selection state and
	 * need no sync on back.
	 */
	private boolean isPreViewAll;

	/**
	 * Item on the page now shown, set by onPageSelected; the select button acts on it and does
	 * nothing while it is null.
	 */
	PhotoItem mCurrentItem;

	PreViewAdapter preViewAdapter;

	/**
	 * Preview-all launcher: does nothing when the album has no photos, and opens the pager at
	 * priviewIndex.
	 */
	public static void actionStartForResut(Activity activity, List<PhotoItem> photoList,
										   PhotoAlbum album, boolean isSrc, int chooseMaxSize, int requestCode, int priviewIndex) {
		if (album == null ||album.getBitList() == null || album.getBitList().size() == 0) {
			return;
		}
		Intent intent = new Intent(activity, PhotoPreviewActivity.class);
		intent.putExtra("photo_list", (Serializable) photoList);
		intent.putExtra("aiblum_info", album);
		intent.putExtra("choose_max_size", chooseMaxSize);
		intent.putExtra("upload_img_src", isSrc);
		intent.putExtra("preview_index", priviewIndex);
		intent.putExtra("preview_all", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Selected-only launcher: does nothing for an empty or null list; no preview_index is sent, so
	 * the pager opens at page 0.
	 */
	public static void actionStartForResut(Activity activity, List<PhotoItem> photoList,
										   PhotoAlbum album, boolean isSrc, int chooseMaxSize, int requestCode) {
		if (photoList == null || photoList.size() == 0) {
			return;
		}
		Intent intent = new Intent(activity, PhotoPreviewActivity.class);
		intent.putExtra("photo_list", (Serializable) photoList);
		intent.putExtra("aiblum_info", album);
		intent.putExtra("choose_max_size", chooseMaxSize);
		intent.putExtra("upload_img_src", isSrc);
		intent.putExtra("preview_all", false);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photo_preview);
		// initListener must run before initData, because initData calls the stored page listener
		// directly for index 0.
		initView();
		initListener();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
    }

	/**
	 * Page to open first, read from the intent; 0 when the extra is missing.
	 */
	private int previewIndex;

	public void initView() {
		mLeft_btn = (Button) findViewById(R.id.preview_left_btn);
		mSelect_btn = (Button) findViewById(R.id.preview_select_btn);
		mSrc_layout = findViewById(R.id.preview_src_layout);
		mSrc_box = (CheckBox) findViewById(R.id.preview_src_checkbox);
		mSelected_tv = (TextView) findViewById(R.id.preview_selected_text);
		mComplete = (TextView) findViewById(R.id.preview_complete_btn);
		mCompleteLayout = findViewById(R.id.preview_complete_layout);
		mViewPager = (ViewPager) findViewById(R.id.preview_viewpager);
	}

	private void initListener() {
		mLeft_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, PhotoPreviewActivity.class);
				onBackPressed();
			}
		});
		
		mSelect_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, PhotoPreviewActivity.class);
				if (mCurrentItem != null) {
					setPhotoCheck(mCurrentItem);
				}
			}
		});
		
		mSrc_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, PhotoPreviewActivity.class);
				mSrc_box.setChecked(!mSrc_box.isChecked());
			}
		});
		
		mCompleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, PhotoPreviewActivity.class);
				// RESULT_OK is only set when at least one photo is selected; otherwise the
				// activity just finishes.
				if (mSelectedList != null && mSelectedList.size() > 0) {
					Intent intent = new Intent();
					intent.putExtra("photo_list", (Serializable) mSelectedList);
					intent.putExtra("upload_img_src", mSrc_box.isChecked());
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});
		
		// The listener is kept in a field so initData can fire onPageSelected by hand for the
		// first page.
		mViewPager.addOnPageChangeListener(onPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
                CrashTrail.getInstance().onPageSelectedEnter(position, PhotoPreviewActivity.class);
				if (preViewAdapter != null) {
					PhotoItem item = preViewAdapter.getItemData(position);
					if (item != null) {
						setmCurrentItem(item);
						// Syncs the select button's image with the newly shown item's flag.
						setRightCheck(item.isSelect());
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	ViewPager.OnPageChangeListener onPageChangeListener;

	private void initData() {

		mSelectedList = (List<PhotoItem>) getIntent().getSerializableExtra("photo_list");
		mAlbum = (PhotoAlbum) getIntent().getSerializableExtra("aiblum_info");
		mSelectMaxSize = getIntent().getIntExtra("choose_max_size", 9);

		boolean isSrc = getIntent().getBooleanExtra("upload_img_src", false);
		isPreViewAll = getIntent().getBooleanExtra("preview_all", false);
		mSrc_box.setChecked(isSrc);
		previewIndex = getIntent().getIntExtra("preview_index", 0);
		List<PhotoItem> all = null;
		if (isPreViewAll) {
			preViewAdapter = new PreViewAdapter(this, mAlbum.getBitList());
		} else {
			// A copy is used so that removing a photo from mSelectedList on deselect does not drop
			// its page from the pager.
			all = new ArrayList<PhotoItem>();
			all.addAll(mSelectedList);
			preViewAdapter = new PreViewAdapter(this, all);
		}

		mViewPager.setAdapter(preViewAdapter);
		// At index 0 the pager is already on that page and would report no change, so the listener
		// is called manually to set mCurrentItem and the button state.
		if (previewIndex == 0) {
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageSelected(0);
			}
		} else {
			mViewPager.setCurrentItem(previewIndex);
		}

		// An empty selection hides the counter and disables the complete button; otherwise the
		// counter shows the selection size.
		if (mSelectedList == null || mSelectedList.size() == 0) {
			UiUtilities.setVisibilitySafe(mSelected_tv,View.GONE);
			mSelected_tv.setText("");
			mComplete.setTextColor(getResources().getColor(R.color.color_999999));
			mCompleteLayout.setEnabled(false);
		} else {
			UiUtilities.setVisibilitySafe(mSelected_tv,View.VISIBLE);
			mSelected_tv.setText("" + mSelectedList.size());
			mComplete.setTextColor(getResources().getColor(R.color.color_FF8E00));
			mCompleteLayout.setEnabled(true);
		}
	}

	/**
	 * Toggles one photo. Selecting is refused with a toast in this order: limit reached, file
	 * damaged, GIF too large. For example, with a limit of 9 and 9 selected, 9 + 1 > 9 shows the
	 * limit message.
	 */
	public void setPhotoCheck(PhotoItem photoItem) {
		if (!photoItem.isSelect()) {
			if (getSelectSize() + 1 > mSelectMaxSize) {
				Toast.makeText(this,
						String.format(getString(R.string.photo_max_choose), mSelectMaxSize),
						Toast.LENGTH_SHORT).show();
				return;
			}

			String str = photoItem.getPhotoPath();
			// 校验文件是否损坏
			if (FileUiUtil.isDamage(str)) {
				Toast.makeText(this, CommonUtils.getStringById(R.string.photo_damage), Toast.LENGTH_SHORT).show();
				return;
			}
			// 校验gif文件大小，不能超过200
			if (FileUiUtil.isGifFile(str)) {
				long fileSize = FileUiUtil.getFileSize(str);
				double fileSizeMB = FileUiUtil.getFileSizeFormat(fileSize, 1);
				// The size formatted by FileUiUtil is compared against 200; above that the GIF is
				// not selected.
				if (fileSizeMB > 200) {
					Toast.makeText(this, CommonUtils.getStringById(R.string.photo_gif_warn), Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// setAlbumItem runs before addSelectPhoto so getSelectSize() + 1 is the new item's
			// number: with 2 already selected it gets 3.
			photoItem.setSelect(true);
			setAlbumItem(photoItem, true);
			addSelectPhoto(photoItem);
			mSelect_btn.setBackgroundResource(R.drawable.photo_pre_selected);
		} else {
			photoItem.setSelect(false);
			setAlbumItem(photoItem, false);
			removeSelectPhoto(photoItem);
			mSelect_btn.setBackgroundResource(R.drawable.photo_pre_notselect);
		}
		
		// Same counter and complete-button refresh as in initData, after the list changed.
		if (mSelectedList == null || mSelectedList.size() == 0) {
			UiUtilities.setVisibilitySafe(mSelected_tv,View.GONE);
			mSelected_tv.setText("");
			mComplete.setTextColor(getResources().getColor(R.color.color_999999));
			mCompleteLayout.setEnabled(false);
		} else {
			UiUtilities.setVisibilitySafe(mSelected_tv,View.VISIBLE);
			mSelected_tv.setText("" + mSelectedList.size());
			mComplete.setTextColor(getResources().getColor(R.color.color_FF8E00));
			mCompleteLayout.setEnabled(true);
		}
	}

	private int getSelectSize() {
		int count = 0;
		if (mSelectedList != null) {
			count = mSelectedList.size();
		}
		return count;
	}

	/**
	 * Keeps the numbering of the adapter's items consistent. Selecting finds the equal item, marks
	 * it and gives it the next number, and also sets that number on spItem. Deselecting clears the
	 * equal item and shifts every selected item numbered above the removed one down by one.
	 */
	private void setAlbumItem(PhotoItem spItem, boolean isSelect) {
		if (preViewAdapter == null) {
			return;
		}
		List<PhotoItem> photoItemList = preViewAdapter.getData();
		if (isSelect) {
			for (PhotoItem photoItem : photoItemList) {
				if (spItem.equals(photoItem)) {
					photoItem.setSelect(true);
					photoItem.setSelectedSerialNumber(getSelectSize() + 1);
					break;
				}
			}
			spItem.setSelectedSerialNumber(getSelectSize() + 1);
		} else {
			// The removed number is read before any change. For example, with numbers 1, 2, 3 and
			// photo 2 deselected, the photo numbered 3 becomes 2.
			int num = spItem.getSelectedSerialNumber();
			for (PhotoItem photoItem : photoItemList) {
				if (spItem.equals(photoItem))
					photoItem.setSelect(false);
				if (photoItem.isSelect() && !photoItem.equals(spItem)) {
					if (photoItem.getSelectedSerialNumber() > num)
						photoItem.setSelectedSerialNumber(photoItem.getSelectedSerialNumber() - 1);
				}
			}
		}
	}

	/**
	 * Removes only the first entry equal to photoItem, matching by equals rather than identity.
	 */
	private void removeSelectPhoto(PhotoItem photoItem) {
		if (mSelectedList != null) {
			for (int i = 0; i < mSelectedList.size(); i++) {
				if (mSelectedList.get(i).equals(photoItem)) {
					mSelectedList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Creates the list on first selection when the activity was started without one.
	 */
	private void addSelectPhoto(PhotoItem photoItem) {
		if (mSelectedList == null) {
			mSelectedList = new ArrayList<PhotoItem>();
		}
		mSelectedList.add(photoItem);
	}

	public void setmCurrentItem(PhotoItem mCurrentItem) {
		this.mCurrentItem = mCurrentItem;
	}

	public void setRightCheck(boolean select) {
		if (mSelect_btn != null) {
			if (select) {
				mSelect_btn.setBackgroundResource(R.drawable.photo_pre_selected);
			} else {
				mSelect_btn.setBackgroundResource(R.drawable.photo_pre_notselect);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// With a null selection list no result data is set, and finish returns the default result.
		if (mSelectedList != null) {
			// 往回传也需要将非预览全部的其它模式同步数据
			synNotPreViewAllData();
			Intent intent = new Intent();
			intent.putExtra("aiblum_info", mAlbum);
			intent.putExtra("photo_list", (Serializable) mSelectedList);
			intent.putExtra("upload_img_src", mSrc_box.isChecked());
			// Back still returns data under RESULT_CANCELED, so the caller can keep its album and
			// selection in step. An empty list is returned when everything was deselected.
			setResult(RESULT_CANCELED, intent);
		}
		finish();
	}

	/**
	 * In selected-only mode the pager's items are objects deserialized apart from the album's.
	 * This copies each one's flag and number onto every equal album item, so the caller's album
	 * reflects the changes.
	 */
	private void synNotPreViewAllData() {
		if (!isPreViewAll) {
			List<PhotoItem> photoItemList = null;
			photoItemList = preViewAdapter.getData();
			for (PhotoItem photoItem : photoItemList) {
				for (PhotoItem sPhotoItem : mAlbum.getBitList()) {
					if ((photoItem).equals(sPhotoItem)) {
						sPhotoItem.setSelect(photoItem.isSelect());
						sPhotoItem.setSelectedSerialNumber(photoItem
								.getSelectedSerialNumber());
					}
				}
			}
		}
	}
}
