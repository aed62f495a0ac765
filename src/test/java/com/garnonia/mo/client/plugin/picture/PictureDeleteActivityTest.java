/*
 * Opens PictureDeleteActivity on three pictures at index 1 and deletes until none are left, then
 * checks the indices handed back. Each delete clicks the title's right button and then the
 * dialog's confirm button, and idles the main looper so posted work runs. Trace: from [a, b, c] at
 * index 1, b goes and c is shown at 1; deleting c leaves [a] at 0; deleting a finishes the
 * activity, giving [1, 1, 0].
 */
package com.garnonia.mo.client.plugin.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.plugin.picture.entity.PictureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The picture viewer with delete: each confirmed delete drops the shown picture; the indices go back. */
@RunWith(RobolectricTestRunner.class)
public class PictureDeleteActivityTest {

    private static void deleteShown(PictureDeleteActivity viewer) {
        viewer.mHeadView.findViewById(R.id.btn_right_title).performClick();
        // The confirm dialog is the most recent dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // the dialog's second button is "sure"
        confirm.getWindow().getDecorView().findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingEveryPictureReturnsTheDeletedIndices() {
        ArrayList<PictureData> pictures = new ArrayList<PictureData>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            PictureData data = new PictureData();
            // Paths point into the cache directory; no file is written for them.
            data.setImagePath(RuntimeEnvironment.getApplication().getCacheDir() + "/" + name, 2);
            pictures.add(data);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureDeleteActivity.class);
        intent.putExtra("pictures", pictures);
        intent.putExtra("index", 1);
        PictureDeleteActivity viewer = Robolectric.buildActivity(PictureDeleteActivity.class, intent).setup().get();
        // The viewer opens on b, the picture at index 1.
        assertEquals(1, viewer.mViewPager.getCurrentItem());

        deleteShown(viewer);
        // After the first delete, two pictures are left in the pager.
        assertEquals(2, viewer.mViewPager.getAdapter().getCount());
        deleteShown(viewer);
        deleteShown(viewer);

        // After the last picture is deleted, the activity finishes itself with RESULT_OK.
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(Arrays.asList(1, 1, 0), shadowOf(viewer).getResultIntent().getIntegerArrayListExtra("leftData"));
    }
}
