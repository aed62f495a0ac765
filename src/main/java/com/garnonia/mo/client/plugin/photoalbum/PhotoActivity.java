/*
 * Shows the photos of one album in a grid and lets the user pick up to a cap, numbering picks in
 * the order they were made. The starting screen passes the current selection list, the album and
 * the cap as extras. setPhotoCheck is the single place that adds or removes an item: it updates
 * the shared mSelectPhotoList and the serial numbers stored on each PhotoItem, then redraws the
 * bottom bar and the grid. Preview opens PhotoPreviewActivity with the same list. Its result
 * either closes this screen with RESULT_OK, forwarding the list and the original-image flag, or
 * replaces the album and list and redraws.
 */
package com.garnonia.mo.client.plugin.photoalbum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.plugin.photoalbum.adapter.PhotoAdappter;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoAlbum;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class PhotoActivity extends BackActivity {
	private List<PhotoItem> mSelectPhotoList;
	private PhotoAlbum mAibum;
	private GridView mGridView;
	private PhotoAdappter adapter;
	private TextView tvPreView;
	private CheckBox cbSrcBox;
	private TextView tvSelected;
	private TextView tvComplete;
	private View srcLayout;
	private View completeLayout;
	/**
	 * Starts at 0 and is replaced from the intent in initData. While it is 0, every pick is
	 * refused, because getSelectSize() + 1 > 0.
	 */
	private int maxChooseSize=0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		initHeadStyle();
		// The order is required: initView builds the adapter from mAibum, which initData sets, and
		// initListener attaches to views that initView looks up.
		initData();
		initView();
		initListener();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initHeadStyle(){
		setTitle(R.string.photo_album_choice_title);
		setRightText(getString(R.string.cancel));
		setRightTextVisibility(View.VISIBLE);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData(){
		// May be null when the caller passed no list. Later reads check for null, and
		// addSelectPhoto creates the list on the first pick.
		mSelectPhotoList = (List<PhotoItem>) getIntent().getExtras().get(Param.SELECT_PHOTO_LIST);
		mAibum = (PhotoAlbum) getIntent().getExtras().get(Param.AIBUM_INFO);
		// The boxed Integer extra is unboxed into the cap that setPhotoCheck checks against.
		maxChooseSize = (Integer) getIntent().getExtras().get(Param.CHOOSE_MAX_SIZE);
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		mGridView = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoAdappter(this, mAibum);
		mGridView.setAdapter(adapter);

		tvPreView = (TextView) findViewById(R.id.photo_preview);
		cbSrcBox = (CheckBox) findViewById(R.id.album_src_checkbox);
		srcLayout = findViewById(R.id.album_src_layout);
		tvSelected = (TextView) findViewById(R.id.album_selected_text);
		tvComplete = (TextView) findViewById(R.id.album_complete_btn);
		completeLayout = findViewById(R.id.album_complete_layout);

		// Puts the bottom bar in the same state as the empty branch of refreshCheckPhoto: count
		// hidden, complete greyed out, preview and complete disabled.
		UiUtilities.setVisibilitySafe(tvSelected, View.GONE);
		tvSelected.setText("");
		tvComplete.setTextColor(getResources().getColor(R.color.color_999999));
		tvPreView.setEnabled(false);
		tvComplete.setEnabled(false);
	}

	/**
	 * 初始化事件
	 */
	public void initListener() {
		tvPreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, PhotoActivity.class);
				onClickPreview();
			}
		});
		
		// Returns the current list and the original-image checkbox state to the caller, then
		// closes.
		completeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, PhotoActivity.class);
				Intent data = new Intent();
				data.putExtra(Param.SELECT_PHOTO_LIST, (Serializable)mSelectPhotoList);
				data.putExtra(Param.UPLOAD_SRC_IMG, cbSrcBox.isChecked());
                PhotoActivity.this.setResult(RESULT_OK, data);
                finish();
			}
		});
		
		// Tapping anywhere in the row flips the checkbox, so the user does not have to hit the box
		// itself.
		srcLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, PhotoActivity.class);
				cbSrcBox.setChecked(!cbSrcBox.isChecked());
			}
		});
	}

	/**
	 * Toggles one photo. Deselecting removes it from the list, moves later numbers down and clears
	 * its own number. Selecting is refused with a toast when it would go past maxChooseSize, when
	 * FileUiUtil reports the file as damaged, or when it is a GIF whose formatted size is above
	 * 200. Otherwise the photo takes the next number. Example: with picks 1, 2, 3 and a cap of 3,
	 * a fourth pick gives 3 + 1 > 3 and is rejected; deselecting #2 turns #3 into #2.
	 */
	public void setPhotoCheck(PhotoItem item) {
		if (item.isSelect()) {// 之前选中了
			item.setSelect(false);
			removeSelectPhoto(item);
			resetSerialNumber(item.getSelectedSerialNumber());
			item.setSelectedSerialNumber(0);
		} else {// 之前没选中
			// 判断是否已经选择的照片个数，是否超过了最大值。
			if(getSelectSize() + 1 > maxChooseSize){
				Toast.makeText(PhotoActivity.this, String.format(getString(R.string.photo_max_choose), maxChooseSize), Toast.LENGTH_SHORT).show();
				return;
			}
			String photoSrc = item.getPhotoPath();
			if(FileUiUtil.isDamage(photoSrc)){
				Toast.makeText(PhotoActivity.this, CommonUtils.getStringById(R.string.photo_damage), Toast.LENGTH_SHORT).show();
				return;
			}
			if(FileUiUtil.isGifFile(photoSrc)){
				long fileSize = FileUiUtil.getFileSize(photoSrc);
				double gifSize = FileUiUtil.getFileSizeFormat(fileSize, 1);
				if(gifSize>200){
					Toast.makeText(PhotoActivity.this, CommonUtils.getStringById(R.string.photo_gif_warn), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			item.setSelect(true);
			// The number is set before the add, so getSelectSize() + 1 is the new count: with two
			// picks, this item becomes 3.
			item.setSelectedSerialNumber(getSelectSize() + 1);
			addSelectPhoto(item);
		}
		// Only accepted toggles reach this point; each rejection returned earlier without a
		// redraw.
		refreshCheckPhoto();
		adapter.notifyDataSetChanged();
	}
	
	/**
     * 刷新底部栏数据
     */
	public void refreshCheckPhoto(){
		// A null list and an empty list both count as nothing selected.
		if(mSelectPhotoList==null||mSelectPhotoList.size()==0) {
			UiUtilities.setVisibilitySafe(tvSelected, View.GONE);
			tvSelected.setText("");
			tvComplete.setTextColor(getResources().getColor(R.color.color_999999));
			tvPreView.setEnabled(false);
			tvComplete.setEnabled(false);
		}else {
			UiUtilities.setVisibilitySafe(tvSelected, View.VISIBLE);
			// Concatenating with an empty string turns the count into text, for example "3".
			tvSelected.setText(""+mSelectPhotoList.size());
			tvComplete.setTextColor(getResources().getColor(R.color.color_FF8E00));
			tvPreView.setEnabled(true);
			tvComplete.setEnabled(true);
		}
	}
	
	/**
	 * Walks the adapter's items and lowers every selected number above the removed one. This keeps
	 * the numbers running 1..n with no gap when those items carry the selection flags.
	 */
	private void resetSerialNumber(int number){
		if(adapter!=null) {
			List<PhotoItem> m = adapter.getPhotoData();
			for (PhotoItem item : m) {
				if (item.isSelect() && item.getSelectedSerialNumber() > number) {
					item.setSelectedSerialNumber(item.getSelectedSerialNumber() - 1);
				}
			}
		}
	}
	
	/**
	 * 	预览
	 */
	public void onClickPreview() {
		// Opens the preview of the current selection, passing the original-image flag and the cap
		// so that the preview screen can continue the same rules.
		PhotoPreviewActivity.actionStartForResut(
				PhotoActivity.this,
				mSelectPhotoList,
				mAibum,
				cbSrcBox.isChecked(),
				maxChooseSize,
				Param.REQUEST_CODE
		);
	}
	/**
	 * The same launch as onClickPreview, with selectIndex passed as an extra argument.
	 */
	public void onClicPreViewAll(int selectIndex) {
		PhotoPreviewActivity.actionStartForResut(
				PhotoActivity.this,
				mSelectPhotoList,
				mAibum,
				cbSrcBox.isChecked(),
				maxChooseSize,
				Param.REQUEST_CODE,
				selectIndex
		);
	}

	/**
	 * 删除选择的照片
	 */
	private void removeSelectPhoto(PhotoItem item) {
		// Removes only the first element that equals item, then stops.
		if (mSelectPhotoList != null) {
			for (int i = 0; i < mSelectPhotoList.size(); i++) {
				PhotoItem temp = mSelectPhotoList.get(i);
				if (temp.equals(item)) {
					mSelectPhotoList.remove(i);
					break;
				}
			}
		}
	}

	private void addSelectPhoto(PhotoItem item) {
		if (mSelectPhotoList == null) {
			mSelectPhotoList = new ArrayList<PhotoItem>();
		}
		mSelectPhotoList.add(item);
	}

	public int getSelectSize() {
		return mSelectPhotoList == null ? 0 : mSelectPhotoList.size();
	}

	@Override
	public void onClickRight(View view) {
		finish();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results with any other request code, or with no intent, are ignored.
		if(requestCode == Param.REQUEST_CODE && intent!=null){
			PhotoAlbum photoAlbum = (PhotoAlbum) intent.getSerializableExtra(Param.AIBUM_INFO);
			if(photoAlbum!=null) {
				mAibum = photoAlbum;
			}
			// Replaced even when the extra is absent; a null list is then treated as empty by
			// refreshCheckPhoto and getSelectSize.
			mSelectPhotoList=(List<PhotoItem>) intent.getSerializableExtra(Param.SELECT_PHOTO_LIST);
			boolean isOriginal = intent.getBooleanExtra(Param.UPLOAD_SRC_IMG,false);
			// RESULT_OK from the preview forwards the selection and closes this screen too. Any
			// other code redraws the grid, the checkbox and the bar from the returned data.
			if (resultCode==RESULT_OK){
				Intent data = new Intent();
				data.putExtra(Param.SELECT_PHOTO_LIST, (Serializable)mSelectPhotoList);
				data.putExtra(Param.UPLOAD_SRC_IMG, isOriginal);
				PhotoActivity.this.setResult(RESULT_OK, data);
				finish();
			}else {
				//更新
				if(mAibum!=null) {
					adapter.setData(mAibum);
				}
				cbSrcBox.setChecked(isOriginal);
				refreshCheckPhoto();
			}
		}
	}


	/**
	 * Keys for this screen's extras. SELECT_PHOTO_LIST and UPLOAD_SRC_IMG hold the same strings as
	 * PhotoAlbumActivity.ResultParam, and AIBUM_INFO and CHOOSE_MAX_SIZE the same as
	 * PhotoAlbumActivity.Param, so both screens read each other's extras.
	 */
	public static class Param {
		public static final String SELECT_PHOTO_LIST = "photo_list";
		public static final String AIBUM_INFO = "aiblum_info";
		public static final String PREVIEW_INDEX = "preview_index";
		public static final String PREVIEW_ALL = "preview_all";
		public static final String CHOOSE_MAX_SIZE = "choose_max_size";
		public static final String UPLOAD_SRC_IMG = "upload_img_src";
		/**
		 * Request code used for both preview launches and checked in onActivityResult.
		 */
		public static final int REQUEST_CODE = 333;
	}

}
