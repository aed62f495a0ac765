/*
 * Fills the album list: each row shows an album's name with its photo count and a cover image
 * loaded from the album's local path. A ViewHolder kept in each row's tag saves repeated
 * findViewById calls when rows are recycled. A nested AsyncTask can also fetch a MediaStore micro
 * thumbnail for an image id and post it to an ImageView.
 */
package com.garnonia.mo.client.plugin.photoalbum.adapter;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.plugin.photoalbum.entity.PhotoAlbum;
import com.garnonia.module.paimageload.PAImage;

import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter{
	
	private BaseActivity context;
	/**
	 * The list is kept by reference, so the caller must call notifyDataSetChanged after changing
	 * it.
	 */
	private List<PhotoAlbum> aibumList;
	
	public PhotoAlbumAdapter(final List<PhotoAlbum> aibumList,BaseActivity context) {
		this.aibumList=aibumList;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return aibumList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		
		ViewHolder viewHolder = null;
		PhotoAlbum aibum=aibumList.get(arg0);
		
        // A recycled row without a holder tag is treated like a missing one and inflated again, so
        // the cast below only sees rows this method tagged.
        if (convertView == null || convertView.getTag()==null) {
			viewHolder=new ViewHolder();
        	//获取layout文件view
			convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_item, null);
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			viewHolder.mTVMessage = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			// CENTER_CROP fills the whole cover square and trims the overflow.
			viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();

        }
        // For example an album named Camera holding 12 photos reads "Camera ( 12 )".
        viewHolder.mTVMessage.setText(aibum.getName()+" ( "+aibum.getCount()+" )");
        //具体填充数据
        PAImage.getInstance(context).loadImageFile(aibum.getBMLocalPath(), viewHolder.mImageView, R.drawable.default_center);
		return convertView;
	}
	
	/**
	 * Expects two arguments: the target ImageView and an Integer image id, which the (int) cast
	 * unboxes. The bitmap is fetched off the main thread and then republished to the UI thread
	 * through publishProgress.
	 */
	private class asynLoadBitmap extends AsyncTask<Object,Object,Void> {

		@Override
		protected Void doInBackground(Object... arg0) {
			ImageView imgView=(ImageView)arg0[0];
			
			Bitmap bitmapThumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), (int)arg0[1], MediaStore.Images.Thumbnails.MICRO_KIND, null);
			
			publishProgress(imgView,bitmapThumb);
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			// A null thumbnail, as when the id has no image, falls back to the default_center
			// drawable.
			ImageView imgView=(ImageView)values[0];
			//更新ui
			if(values[1]!=null){
				imgView.setImageBitmap((Bitmap)values[1]);
			}else{
				imgView.setImageResource(R.drawable.default_center);
			}
		}
	}

    private static class ViewHolder {

        private ImageView mImageView;
		private TextView mTVMessage;

    }
}
