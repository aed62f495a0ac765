package com.garnonia.mo.client.module.mofriend.contact;

import static com.garnonia.mo.client.module.enterprise.FakeUserHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.enterprise.FakeUserHost;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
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

/** J53: the group-chat picker lists the company's departments and people; the user is already in. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactCreateChatNewActivityTest {

    private FakeUserHost host;

    @Before
    public void setUp() throws Exception {
        IMClientConfig.getInstance().setUsername("13800000000");
        host = new FakeUserHost(new FakeUserHost.Replies() {
            @Override
            public String body(String path, JSONObject request) {
                if ("13800000000".equals(request.optString("username"))) {
                    return "[{\"type\":0,\"orgId\":\"100\",\"orgName\":\"Garnonia\"}]";
                }
                return "[{\"type\":1,\"username\":\"13800000000\",\"nickname\":\"张三\",\"orgId\":\"100\"},"
                        + "{\"type\":1,\"username\":\"13900000000\",\"nickname\":\"李四\",\"orgId\":\"100\"},"
                        + "{\"type\":0,\"orgId\":\"110\",\"orgName\":\"研发部\"}]";
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void pickerListsTheCompanyWithTheUserAlreadyAdded() throws Exception {
        final boolean[] root = {false};
        EnterprisePresenter.getInstance().queryEnterpriseAddressList(true, "", new com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseAddressListener() {
            @Override
            public void onQueryEnterpriseAddressFinish(boolean ok, int code, com.garnonia.mo.client.module.enterprise.bean.EnterpriseResultBean bean) {
                root[0] = ok;
            }
        });
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return root[0];
            }
        }));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactCreateChatNewActivity.class);
        intent.putExtra("arg_select_model", SelectContactCreateChatNewActivity.NOT_LIMIT);
        final Activity activity = Robolectric.buildActivity(SelectContactCreateChatNewActivity.class, intent).setup().get();
        final StringBuilder rows = new StringBuilder();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.list_view);
                rows.setLength(0);
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    if (row instanceof UiContact) {
                        UiContact contact = (UiContact) row;
                        rows.append(contact.name).append(contact.isAddPersion ? "+" : "").append(';');
                    }
                }
                return rows.length() > 0;
            }
        }));
        assertEquals("研发部;张三+;李四;", rows.toString());
    }
}
