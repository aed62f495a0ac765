package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.module.enterprise.FakeUserHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.enterprise.FakeUserHost;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.momycenter.activity.EnterpriseInfoActivity;
import com.pingan.core.im.client.IMClientConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J51, J55: the enterprise directory opens the user's company and lists its departments and people. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactActivityTest {

    private FakeUserHost host;

    @Before
    public void setUp() throws Exception {
        IMClientConfig.getInstance().setUsername("13800000000");
        EnterprisePresenter.release();
        host = new FakeUserHost(new FakeUserHost.Replies() {
            @Override
            public String body(String path, JSONObject request) {
                if ("13800000000".equals(request.optString("username"))) {
                    return "[{\"type\":0,\"orgId\":\"100\",\"orgName\":\"Garnonia\"}]";
                }
                if ("100".equals(request.optString("orgId"))) {
                    return "[{\"type\":1,\"userInfoId\":\"u1\",\"nickname\":\"李四\",\"orgId\":\"100\",\"job\":\"工程师\"},"
                            + "{\"type\":0,\"orgId\":\"110\",\"orgName\":\"研发部\"}]";
                }
                if ("/enterprise_address_info".equals(path)) {
                    return "{\"companyId\":7,\"companyName\":\"Garnonia 科技\",\"createUser\":\"张三\",\"username\":\"13900000000\"}";
                }
                return "[]";
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void opensTheCompanyRootAndListsItsDepartmentsBeforeItsPeople() throws Exception {
        final Activity activity = Robolectric.buildActivity(EnterpriseContactActivity.class).setup().visible().get();
        final StringBuilder rows = new StringBuilder();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.list_view);
                rows.setLength(0);
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    if (row instanceof UiContact) {
                        rows.append(((UiContact) row).name).append(';');
                    }
                }
                return rows.length() > 0;
            }
        }));
        assertEquals("研发部;李四;", rows.toString());
        assertEquals("/enterprise_address_list", host.paths.get(0));
        assertEquals("100", host.requests.get(1).getString("orgId"));
    }

    /** J55: the company details, opened from the directory's title button. */
    @Test
    public void titleButtonOpensTheCompanyInformation() throws Exception {
        EnterpriseContactActivity directory = Robolectric.buildActivity(EnterpriseContactActivity.class).setup().get();
        directory.onClickRightImage(null);
        Intent next = shadowOf(directory).getNextStartedActivity();
        assertEquals(EnterpriseInfoActivity.class.getName(), next.getComponent().getClassName());

        final Activity info = Robolectric.buildActivity(EnterpriseInfoActivity.class, next).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Garnonia 科技".equals(((TextView) info.findViewById(R.id.tv_company_name)).getText().toString());
            }
        }));
        assertEquals("张三", ((TextView) info.findViewById(R.id.info_user_name)).getText().toString());
    }
}
