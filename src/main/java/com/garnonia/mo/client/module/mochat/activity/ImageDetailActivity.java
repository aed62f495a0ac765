/*
 * Shows a swipeable, full-screen gallery of the ImageData list passed in the starting Intent and
 * lets the user save the current image to local storage. actionStart packs the list and a start
 * index into the Intent. onCreate reads them back, builds a pager with one ImageDetailFragment per
 * item and jumps to that index. showTools fades in the save control once, and each accepted tap on
 * it runs SaveImageTask on a background executor, which copies the image bytes into a new file,
 * asks the media scanner to index it and reports the outcome with a toast. A tap on the photo view
 * closes the screen.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.tool.imagefecher.Utils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mochat.fragment.ImageDetailFragment;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@Instrumented
public class ImageDetailActivity extends BackActivity implements View.OnClickListener,
		PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener {
	/**
	 * Intent extra key for the serializable ArrayList of ImageData; onCreate casts it back, and
	 * both the page count and each page's fragment come from that list.
	 */
	public static final String EXTRA_IMAGES = "extra_images";
	/**
	 * Intent extra key for the start page; when absent, onCreate reads -1 and the pager stays on
	 * page 0.
	 */
	public static final String EXTRA_IMAGE_INDEX = "extra_image_index";
	private ViewPager mPager;
	private ImagePagerAdapter mAdapter;
	private View mSaveView;

	/**
	 * Cleared on the first showTools call, so the fade-in of the save control runs only once per
	 * activity instance.
	 */
	private boolean firstShow = true;
	/**
	 * Uptime in milliseconds of the last accepted save tap; taps within one second of it are
	 * dropped.
	 */
	private long lastClickTime;
	
	private ArrayList<ImageData> images;

	/**
	 * If an instance is already in the task, CLEAR_TOP with SINGLE_TOP clears the activities above
	 * it and delivers this Intent to that instance instead of creating a new one.
	 */
	public static void actionStart(Context context, ArrayList<ImageData> images,
			int index) {
		Intent intent = new Intent(context, ImageDetailActivity.class);
		intent.putExtra(EXTRA_IMAGES, images);
		intent.putExtra(EXTRA_IMAGE_INDEX, index);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Precondition: EXTRA_IMAGES must be present, because the next lines call images.size()
		// without a null check.
		images = (ArrayList<ImageData>) getIntent().getSerializableExtra(EXTRA_IMAGES);
		mSaveView = findViewById(R.id.save);
		mSaveView.setOnClickListener(this);
		
		// The page count is taken once from the list length here and stays fixed for the adapter's
		// lifetime.
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images.size());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setPageMargin(0);
		// Keeps two pages on each side of the current one alive, so swiping within that range does
		// not rebuild their fragments.
		mPager.setOffscreenPageLimit(2);

		// getActionBar only exists from API 11, matching the TargetApi annotation; the bar is
		// hidden so the image gets the whole screen.
		if (Utils.hasHoneycomb()) {
			ActionBar actionBar = getActionBar();
			actionBar.hide();
		}

		// For example, index 3 opens the fourth image, while the -1 default leaves the pager on
		// its first page.
		int position = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, -1);
		if (position != -1) {
			mPager.setCurrentItem(position);
		}
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	/**
	 * Tap callbacks from the photo view close the gallery; onPhotoTap below does the same.
	 */
	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		finish();
	}

	@Override
	public void onClick(View view) {
		CrashTrail.getInstance().onClickEventEnter(view, this);
		switch (view.getId()) {
        case R.id.save:
            // A tap counts only if more than 1000 ms of uptime passed since the last accepted one.
            // For example, taps at 5000 and 5800 ms start one save, and a third tap at 6100 ms
            // starts another, because the rejected tap did not move lastClickTime.
            if ((SystemClock.uptimeMillis() - lastClickTime) > 1000) {
                lastClickTime = SystemClock.uptimeMillis();
                // The pager position indexes the same list the adapter was built from, so this is
                // the image on screen.
                ImageData imageData = images.get(mPager.getCurrentItem());
                // The task gets the application context, not the activity, so a save still running
                // after finish() holds no reference to this screen; it runs on BackgroundHandler's
                // executor, not AsyncTask's default one.
                new SaveImageTask(getApplicationContext()).executeOnExecutor(
                        BackgroundHandler.getExecutor(), imageData);
            }
            break;

        }
	}
	
	/**
	 * Later calls do nothing. clearAnimation drops any animation still attached to the control
	 * before the fade-in starts.
	 */
	public void showTools() {
		if (firstShow) {
			firstShow = false;
            mSaveView.clearAnimation();
            mSaveView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            UiUtilities.setVisibilitySafe(mSaveView, View.VISIBLE);
		}
	}

	/**
	 * Static nested class, so it keeps no implicit reference to the activity.
	 */
	private static class SaveImageTask extends AsyncTask<ImageData, Void, Boolean> {

	    private Context context;

	    public SaveImageTask(Context context) {
	        this.context = context;
	    }

	    @Override
	    protected Boolean doInBackground(ImageData... params) {
	        FileInputStream in = null;
	        FileOutputStream out = null;
	        try {
	            ImageData imageData = params[0];
	            if (imageData.isNetType()) {
                    ImageConfig imageConfig = new ImageConfig();
                    // Memory caching is turned off for this fetch because only the resulting file
                    // is used.
                    imageConfig.isCacheMemory = false;
                    File file = PAImage.getInstance(context).loadImageUrlToFile(imageData.url,imageConfig);
                    in = new FileInputStream(file);
                } else {
                    in = new FileInputStream(new File(imageData.url));
                }
	            File file = CommFileUtil.getUserImageSaveFile(context);
	            out = new FileOutputStream(file);
	            CommFileUtil.copy(in, out, false);
	            // Asks the media scanner to index the new file so gallery apps can list it.
	            Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(file));
                context.sendBroadcast(mediaScanIntent);
	            return true;
	        } catch (Exception e) {
	            e.printStackTrace();
	            return false;
	        } finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException e) {
	                }
	            }
	            if (out != null) {
	                try {
	                    out.close();
	                } catch (IOException e) {
	                }
	            }
	        }
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	        if (result) {
	            Toast.makeText(context, R.string.save_image_success, Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(context, R.string.save_image_fail, Toast.LENGTH_SHORT).show();
	        }
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (images != null) {
			images.clear();
		}
	}

	/**
	 * Inner, not static, so getItem can read the activity's images list; FragmentStatePagerAdapter
	 * drops fragments of pages outside the offscreen limit and later rebuilds them through
	 * getItem.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;
		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(images.get(position));
		}
	}
}
