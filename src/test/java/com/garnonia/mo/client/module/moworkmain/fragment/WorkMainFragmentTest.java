package com.garnonia.mo.client.module.moworkmain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.activity.WorkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The legacy workbench: its sections are built from the resource arrays and an item opens the work detail. */
@RunWith(RobolectricTestRunner.class)
public class WorkMainFragmentTest {

    @Test
    public void hotCategoryItemOpensWorkDetail() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WorkMainFragment fragment = new WorkMainFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.work_main_view);
        int hot = -1;
        for (int i = 0; i < grid.getAdapter().getItemCount() && hot < 0; i++) {
            hot = grid.getAdapter().getItemViewType(i) == 3 ? i : -1;
        }
        assertTrue(hot > 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
        grid.findViewHolderForAdapterPosition(hot).itemView.performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkDetailActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(WorkDetailActivity.class, detail).setup();
    }
}
