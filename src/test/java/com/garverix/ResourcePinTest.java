package com.garverix;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The id that com/garverix/R.java names by number resolves to the resource the build generates. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinTest {

    @Test
    public void pinnedIdsNameTheGeneratedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(com.garnonia.mo.client.R.string.app_name, R.string.app_name);
        assertEquals("app_name", context.getResources().getResourceEntryName(R.string.app_name));
    }
}
