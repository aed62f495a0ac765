package com.garnonia.mo.client.module.mofriend.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.mo.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J50: the head image opens full width, with the default head until the picture arrives; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class HeadIconLookActivityTest {

    @Test
    public void showsTheHeadImageAndClosesOnTap() {
        Application app = RuntimeEnvironment.getApplication();
        ImageData image = new ImageData();
        image.downloadUrl = "http://127.0.0.1:8090/head/u1.png";
        image.resId = R.drawable.ic_contact_head_search;
        HeadIconLookActivity.actionStart(app, image);
        HeadIconLookActivity activity = Robolectric.buildActivity(HeadIconLookActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) activity.findViewById(R.id.image)).getDrawable());

        activity.findViewById(R.id.headlook_layout).performClick();
        assertTrue(activity.isFinishing());
    }
}
