/*
 * Walks from the contacts tab through the add-contact screen into public account search, opens the
 * found account's detail and then its head image viewer, and checks that the viewer shows the
 * default icon resource and closes on a tap around the image. Every screen change goes through
 * next, which reads the last started Intent, checks its target class and builds that activity
 * visibly.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountDetailActivity;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountSearchActivity;
import com.garnonia.mo.client.module.mofriend.fragment.ContactsFragment;
import com.garnonia.mo.client.widgets.views.BottomPaneView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A public account's detail, found from the contacts tab, opens its head image full width; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class HeadIconLookActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    /**
     * Generic over the expected class so callers get a typed activity without a cast; a tap that
     * started another screen fails the class assertion.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = AppRun.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    @Test
    public void publicAccountHeadOpensAndClosesOnTap() {
        app.backend.addUser("13700005050", "abc123", "张三");
        // Only one public account exists, so the search for its category word can match only it.
        app.backend.publicAccounts.addAccount("10001", "公司新闻", "每日新闻", 1, "新闻");
        MainActivity main = app.logIn("13700005050", "abc123");
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag(ContactsFragment.class.getSimpleName())
                .getView().findViewById(R.id.contacts_new_people).performClick();
        AddContactActivity add = next(main, AddContactActivity.class);
        add.findViewById(R.id.contact_public_account).performClick();
        PublicAccountSearchActivity search = next(add, PublicAccountSearchActivity.class);
        ((EditText) search.findViewById(R.id.sv_public_account_search_container).findViewById(R.id.search_et)).setText("新闻");
        final ListView found = (ListView) search.findViewById(R.id.lv_public_account_search_list);
        // Search results arrive asynchronously, so the account's name is awaited before any row is
        // clicked.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(found, "公司新闻");
            }
        }));
        // Clicks position 0 with the adapter's own id for it; with a single seeded account that
        // row is the account.
        found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
        PublicAccountDetailActivity detail = next(search, PublicAccountDetailActivity.class);

        detail.findViewById(R.id.iv_public_account_icon).performClick();
        HeadIconLookActivity look = next(detail, HeadIconLookActivity.class);
        // Idling lets the image load posted to the main looper finish before the drawable is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // the stand-in serves no picture of the account: its default head shows
        assertEquals(R.drawable.public_account_default_icon,
                shadowOf(((ImageView) look.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        View around = look.findViewById(R.id.headlook_layout); // the area around the photo
        // The surrounding layout must be tappable and taller than the image, leaving room around
        // the photo to tap.
        assertTrue(AppRun.tappable(around) && around.getHeight() > look.findViewById(R.id.image).getHeight());
        around.performClick();
        // isFinishing turns true once the tap has called finish on the viewer.
        assertTrue(look.isFinishing());
    }
}
