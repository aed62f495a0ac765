package com.garnonia.mo.client.module.myorganize.activity;

import static com.garnonia.mo.client.module.enterprise.FakeUserHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.enterprise.FakeUserHost;
import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeInfoBean;
import com.pingan.core.im.client.IMClientConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J54: my organisation loads my departments, then the colleagues of the first one. */
@RunWith(RobolectricTestRunner.class)
public class MyOrganizeActivityTest {

    private FakeUserHost host;
    private boolean failing;

    @Before
    public void setUp() throws Exception {
        IMClientConfig.getInstance().setUsername("13800000000");
        host = new FakeUserHost(new FakeUserHost.Replies() {
            @Override
            public String body(String path, JSONObject request) {
                if (failing || !"/my_organize_list".equals(path)) {
                    return null;
                }
                if ("13800000000".equals(request.optString("username"))) {
                    return "[{\"orgId\":\"10\",\"orgName\":\"研发部\"},{\"orgId\":\"20\",\"orgName\":\"市场部\"}]";
                }
                return "[{\"userInfoId\":\"u" + request.optString("orgId") + "\",\"nickname\":\"王五\",\"type\":1}]";
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void listsTheColleaguesOfTheFirstDepartment() throws Exception {
        final MyOrganizeActivity activity = Robolectric.buildActivity(MyOrganizeActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_my_organize_list);
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        }));
        MyOrganizeInfoBean colleague = (MyOrganizeInfoBean) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("u10", colleague.getUserInfoId());
        assertEquals("10", host.requests.get(1).getString("orgId"));
    }

    @Test
    public void aFailedQueryShowsTheRetryTip() throws Exception {
        failing = true;
        final MyOrganizeActivity activity = Robolectric.buildActivity(MyOrganizeActivity.class).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tip = activity.findViewById(R.id.rl_public_account_list_service_error_container);
                return tip != null && tip.getVisibility() == View.VISIBLE;
            }
        }));
        assertTrue(((TextView) activity.findViewById(R.id.tv_tip_message)).getText().length() > 0);
    }
}
