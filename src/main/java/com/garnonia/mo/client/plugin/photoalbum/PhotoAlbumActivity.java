/*
 * Lists the device's image albums and returns the paths of the chosen photos to whoever started
 * this screen. onCreate reads the cap, which defaults to 9. A background task then queries
 * MediaStore, groups the rows into PhotoAlbum objects by bucket display name, and installs the
 * list adapter when any albums exist. Tapping an album opens PhotoActivity with the selection, the
 * album and the cap. When PhotoActivity returns RESULT_OK with a non-empty list, this screen turns
 * the items into a path array and finishes with RESULT_OK. With an empty list it finishes without
 * setting a result.
 */
package com.garnonia.mo.client.plugin.photoalbum;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.plugin.photoalbum.adapter.PhotoAlbumAdapter;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoAlbum;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoItem;
import com.pingan.core.im.utils.ThreadPools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册选择
 *
 */
@Instrumented
public class PhotoAlbumActivity extends BackActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_SELECT_PHOTO = 200;
	private ListView mListView;
	private PhotoAlbumAdapter mAdapter;
	private Dialog loginLoadingDialog;
	private List<PhotoAlbum> mAibumList;
	private List<PhotoItem> mSelectPhotoList;
	private int mChooseMaxSize=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		initHeadStyle();
		initView();
		initData();
		initBackgroundData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}
	
	/**
	 * Column order matters: getPhotoAlbum reads indexes 3, 4 and 5 as _ID, BUCKET_ID and
	 * BUCKET_DISPLAY_NAME.
	 */
	private static final String[] STORE_IMAGES = { MediaStore.Images.ImageColumns.DISPLAY_NAME,
			MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE,
			MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
			MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA };
	
	/**
	 * position indexes mAibumList, which initView(list) sets from the same list the adapter
	 * displays.
	 */
	AdapterView.OnItemClickListener aibumClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			CrashTrail.getInstance().onItemClickEnter(view, position, PhotoAlbumActivity.class);
			Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
			intent.putExtra(PhotoActivity.Param.SELECT_PHOTO_LIST, (Serializable)mSelectPhotoList);
			intent.putExtra(Param.AIBUM_INFO,(Serializable) mAibumList.get(position));
			intent.putExtra(Param.CHOOSE_MAX_SIZE,mChooseMaxSize);
			startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
		}
	};

	protected void dismissLoadingDialog() {
		if (loginLoadingDialog != null && loginLoadingDialog.isShowing()) {
			loginLoadingDialog.dismiss();
		}
	}

	/**
	 * Builds a new dialog only when none is showing, then shows it if it is not already visible.
	 */
	protected void showLoaddingDialog(int rID) {
		if (loginLoadingDialog == null || !loginLoadingDialog.isShowing()) {
			loginLoadingDialog = DialogFactory.getLoadingDialog(this, getResources().getString(rID));
		}
		if (!loginLoadingDialog.isShowing()) {
			loginLoadingDialog.show();
		}
	}
	
	private void initBackgroundData() {
		// The loading dialog opens in onPreExecute and closes in onPostExecute, around the query
		// in doInBackground.
		new LoadDataAsyncTask().executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// Falls back to 9 when the caller gave no cap.
		mChooseMaxSize=getIntent().getIntExtra(Param.CHOOSE_MAX_SIZE, 9);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		mListView = (ListView) findViewById(R.id.album_listview);
		mListView.setOnItemClickListener(aibumClickListener);
	}

	/**
	 * The adapter and the click listener share this list, so a tapped position maps to the album
	 * drawn at that row.
	 */
	private void initView(List<PhotoAlbum> list) {
		mAibumList = list;
		mAdapter = new PhotoAlbumAdapter(mAibumList, this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化标题栏
	 */
	private void initHeadStyle(){
		setTitle(R.string.photo_album_title);
	}

	/**
	 * 查询手机图片并按相册分组
	 */
	private List<PhotoAlbum> getPhotoAlbum() {
		// Stays empty when the query returns a null cursor.
		List<PhotoAlbum> pa = new ArrayList<PhotoAlbum>();
		// Sorted by newest added first, with ties broken by name in descending order. The
		// LinkedHashMap keeps first-seen order, so albums appear in the order of their newest
		// photo, and that first row supplies the album's cover id and path. Example: rows
		// A(newest), B, A give albums [A count 2, B count 1].
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, MediaStore.Images.Media.DATE_ADDED
						+ " DESC," + MediaStore.Images.Media.DISPLAY_NAME + " DESC");
		PhotoAlbum album;
		Map<String, PhotoAlbum> albumMap = new LinkedHashMap<String, PhotoAlbum>();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The path is read by column name; the other fields are read by position in
				// STORE_IMAGES.
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String id = cursor.getString(3);
				String buckectID = cursor.getString(4);
				String name = cursor.getString(5);

				// Rows with no path or no id are skipped and do not count toward any album.
				if(!TextUtils.isEmpty(path)&&!TextUtils.isEmpty(id)){
					// The grouping key is the bucket display name, not buckets with their ids, so
					// buckets that share a name merge into one album.
					if(!albumMap.containsKey(name)) {
						album = new PhotoAlbum();
						album.setName(name);
						album.setBitmap(Integer.parseInt(id));
						album.setCount("1");
						album.setBmLocalPath(path);
						album.getBitList().add(new PhotoItem(Integer.valueOf(id), path));
						albumMap.put(name, album);
					}else {
						album=albumMap.get(name);
						// The count is stored as a string, so it is parsed, incremented and stored
						// back for each further photo.
						album.setCount(String.valueOf(Integer.parseInt(album.getCount())+1));
						album.getBitList().add(new PhotoItem(Integer.valueOf(id), path));
					}
				}
			}
			cursor.close();

			// Copies the albums in map insertion order into the result.
			Iterator it = albumMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				pa.add((PhotoAlbum) entry.getValue());
			}
		}
		return pa;
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, PhotoAlbumActivity.this);
		switch (v.getId()) {
		case R.id.btn_right_title:
			finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only results from the album grid are handled. A non-OK result leaves this screen open so
		// the user can pick another album.
		if(requestCode == REQUEST_CODE_SELECT_PHOTO){
			if(resultCode==RESULT_OK){
				List<PhotoItem> photoList=(List<PhotoItem>) intent.getSerializableExtra(PhotoActivity.Param.SELECT_PHOTO_LIST);
				boolean isUpload = intent.getBooleanExtra(PhotoActivity.Param.UPLOAD_SRC_IMG, false);
				// Example: two items give an array of their two paths, in list order.
				if(photoList!=null&&photoList.size()>0){
					String[] temps=new String[photoList.size()];
					for(int i=0;i<photoList.size();i++){
						temps[i]=(photoList.get(i)).getPhotoPath();
					}
					Intent data = new Intent();
					data.putExtra(ResultParam.SELECT_PHOTO_LIST, temps);
					data.putExtra(ResultParam.UPLOAD_SRC_IMG, isUpload);
					PhotoAlbumActivity.this.setResult(RESULT_OK, data);
					finish();
				}else {
					finish();
				}
			}
		}
	}

	
	/**
	 * An inner class, so it can call the activity's dialog helpers and initView.
	 */
	class LoadDataAsyncTask extends AsyncTask<Void, Object, List<PhotoAlbum>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoaddingDialog(R.string.loading_tip);
		}
		
		@Override
		protected List<PhotoAlbum> doInBackground(Void... params) {
			return getPhotoAlbum();
		}

		@Override
		protected void onPostExecute(List<PhotoAlbum> result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// When the result is null or empty, a toast is shown and the list view is left without
			// an adapter.
			if(result!=null&&result.size()>0) {
				initView(result);
			}else {
				Toast.makeText(PhotoAlbumActivity.this, R.string.empty_photo,Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Key strings that match PhotoActivity.Param, so extras set here are found there.
	 */
	public static class Param {
		public static final String CHOOSE_MAX_SIZE = "choose_max_size";
		public static final String AIBUM_INFO = "aiblum_info";
	}
	
	/**
	 * Result keys that match PhotoActivity.Param.
	 */
	public static class ResultParam {
		public static final String SELECT_PHOTO_LIST = "photo_list";
		public static final String UPLOAD_SRC_IMG = "upload_img_src";
	}
	
}
