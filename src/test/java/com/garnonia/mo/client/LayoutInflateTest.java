package com.garnonia.mo.client;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen and list item of src/main/res/layout inflates in the app's theme: a layout that
 * names a missing class, attribute or resource fails here before its screen fails at run time.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {

    @Test
    public void everyLayoutInflatesInTheAppTheme() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] files = new File("src/main/res/layout").list();
        assertTrue(files != null && files.length > 0);
        StringBuilder failures = new StringBuilder();
        for (String file : files) {
            String name = file.substring(0, file.lastIndexOf('.'));
            try {
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.append("\n").append(name).append(": ").append(cause);
            }
        }
        assertTrue("layouts that do not inflate:" + failures, failures.length() == 0);
    }
}
