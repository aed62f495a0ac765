package com.garnonia.mo.client.module.mofriend.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garnonia.mo.client.R;
import com.pingan.core.im.client.IMClientConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J47: the add-contact screen leads to the person search and to the face-to-face group. */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

    @Test
    public void entriesOpenThePersonSearchAndTheFaceToFaceGroup() {
        IMClientConfig.getInstance().setUsername("13800000000");
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().visible().get();

        activity.findViewById(R.id.search_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddContactSearchActivity.class.getName(), search.getComponent().getClassName());

        activity.findViewById(R.id.contact_ic_group).performClick();
        Intent group = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceToFaceGroupPassword.class.getName(), group.getComponent().getClassName());
        assertEquals("no_limit", group.getStringExtra("chatType"));
    }
}
