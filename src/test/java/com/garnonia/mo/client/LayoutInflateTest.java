package com.garnonia.mo.client;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen and list item of src/main/res/layout inflates in the app's theme: a layout that
 * names a missing class, attribute or resource fails here before its screen fails at run time.
 * A layout with a {@code <fragment>} inflates in an activity of its own, which creates the fragment.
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
                int id = R.layout.class.getField(name).getInt(null);
                if (new String(Files.readAllBytes(new File("src/main/res/layout", file).toPath()), "UTF-8").contains("<fragment")) {
                    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                    host.setContentView(id);
                    continue;
                }
                inflater.inflate(id, new FrameLayout(context), false);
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
