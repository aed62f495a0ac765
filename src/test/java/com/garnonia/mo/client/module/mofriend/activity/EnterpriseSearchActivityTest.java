package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.module.enterprise.FakeUserHost.await;
import static com.garnonia.mo.client.module.enterprise.FakeUserHost.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.enterprise.FakeUserHost;
import com.pingan.core.im.client.IMClientConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J52: a search of the enterprise directory by key lists the matching colleagues. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSearchActivityTest {

    private FakeUserHost host;

    @Before
    public void setUp() throws Exception {
        IMClientConfig.getInstance().setUsername("13800000000");
        host = new FakeUserHost(new FakeUserHost.Replies() {
            @Override
            public String body(String path, JSONObject request) {
                if (!"/enterprise_address_query".equals(path)) {
                    return null;
                }
                return "[{\"type\":1,\"username\":\"13900000000\",\"userInfoId\":\"u5\",\"nickname\":\"王五\",\"job\":\"经理\"}]";
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void searchByKeyListsTheMatchingColleagues() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterpriseSearchActivity.class);
        intent.putExtra("query", "王");
        final Activity activity = Robolectric.buildActivity(EnterpriseSearchActivity.class, intent).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity.findViewById(R.id.search_ll), "王五");
            }
        }));
        assertEquals("王", host.requests.get(0).getString("searchName"));
    }
}
