/*
 * Feeds the contacts list adapter one page of friends directly, without login or backend, and
 * checks the row order, which rows carry a letter header, that binding a row shows its header view
 * only on those rows, and the first-row position per letter written into ContactsFragment's static
 * index map. friend fills each FriendsContact with the fields the adapter sorts and binds by.
 */
package com.garnonia.mo.client.module.mofriend.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.Utility;
import com.garnonia.mo.client.module.mofriend.fragment.ContactsFragment;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The contacts list sorted into letter groups, and the index the side bar jumps by. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentAdapterTest {

    /**
     * The category is derived from the username and the sort key from that category, so the
     * username alone decides the group.
     */
    private static FriendsContact friend(String username, String nickname) {
        FriendsContact friend = new FriendsContact();
        friend.setUsername(username);
        friend.setNickname(nickname);
        friend.setPinyin(nickname);
        // A username starting with a digit falls into the "#" group, which sorts after the
        // letters.
        friend.setCategory(Utility.convert2Category(username));
        friend.setSortKey(Utility.convert2SortKey(friend.getCategory()));
        friend.setHeadImageResId(R.drawable.ic_contact_head_search); // as the contacts tab's loader makes a row
        friend.setDeleteTextResId(R.string.im_session_sides_item_delete);
        return friend;
    }

    @Test
    public void lastPageSortsByLetterAndIndexesTheFirstRowOfEachLetter() {
        // A plain Activity is enough as the context for the list and for inflating rows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideslipListView list = new SideslipListView(activity);
        ContactsFragmentAdapter adapter = new ContactsFragmentAdapter(activity, list,
                new ArrayMap<String, Integer>(), 1, false);
        List<FriendsContact> page = new ArrayList<FriendsContact>();
        // Five friends in mixed order: two starting with w, two with l and one made of digits, so
        // each group gets a header and a non-header row except the last.
        page.add(friend("wangwu", "wangwu"));
        page.add(friend("13800000000", "13800000000"));
        page.add(friend("lisi", "lisi"));
        page.add(friend("liuliu", "liuliu"));
        page.add(friend("wuqi", "wuqi"));

        adapter.setData(page, true, true);

        // For each position the loop records the category, the header flag and, from a freshly
        // bound row, whether the header view is visible.
        String[] categories = new String[adapter.getCount()];
        StringBuilder headers = new StringBuilder();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            FriendsContact row = (FriendsContact) adapter.getItem(i);
            categories[i] = row.getCategory();
            headers.append(row.isShowCategory() ? 'H' : '-');
            // A null convertView makes every row inflate anew, so no recycled view carries an
            // earlier visibility.
            View bound = adapter.getView(i, null, list);
            shown.append(bound.findViewById(R.id.tv_category).getVisibility() == View.VISIBLE ? 'H' : '-');
        }
        // letters first, the "#" group (no latin initial) last; one header per group
        assertEquals("L L W W #", String.join(" ", categories));
        // Positions 0 to 4 hold L, L, W, W, #, so headers fall at 0, 2 and 4.
        assertEquals("H-H-H", headers.toString());
        assertEquals("H-H-H", shown.toString()); // a bound row shows its letter only where flagged
        // The index map is static on ContactsFragment and is read right after setData, so it holds
        // the positions this call wrote: the header positions 0, 2 and 4.
        assertEquals(Integer.valueOf(0), ContactsFragment.mIndexMaps.get("L"));
        assertEquals(Integer.valueOf(2), ContactsFragment.mIndexMaps.get("W"));
        assertEquals(Integer.valueOf(4), ContactsFragment.mIndexMaps.get("#"));
    }
}
