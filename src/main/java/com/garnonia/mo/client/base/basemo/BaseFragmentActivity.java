/*
 * Activity base that fills the content area with one fragment through showFragment: after the bar
 * setup in BackActivity, it reuses a fragment already in android.R.id.content, or else one from
 * createFragment. It also forwards low-memory and trim callbacks to PAImage.
 */
package com.garnonia.mo.client.base.basemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garnonia.module.paimageload.PAImage;

public abstract class BaseFragmentActivity extends BackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fg = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if(fg == null) {
			showFragment(android.R.id.content, createFragment());
		}else {
			showFragment(android.R.id.content, fg);
		}
	}
	

	protected abstract Fragment createFragment();
	
	  @Override
		public void onLowMemory() {
			super.onLowMemory();
			PAImage.onLowMemory(this);
		}

		@Override
		public void onTrimMemory(int level) {
			super.onTrimMemory(level);
			PAImage.onTriMemory(this, level);
		}
}
