package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.module.enterprise.FakeUserHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.enterprise.FakeUserHost;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J46: a profile opened by enterprise user id shows the person the directory returns, and keeps it. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    private FakeUserHost host;

    @Before
    public void setUp() throws Exception {
        IMClientConfig.getInstance().setUsername("13800000000");
        FriendsContact me = new FriendsContact();
        me.setUsername("13800000000");
        me.setNickname("张三");
        PMContactManager.getInstance().insertOrUpdateFriendContact(me);
        host = new FakeUserHost(new FakeUserHost.Replies() {
            @Override
            public String body(String path, JSONObject request) {
                if (!"u1".equals(request.optString("userInfoId"))) {
                    return null;
                }
                return "{\"type\":1,\"userInfoId\":\"u1\",\"username\":\"13900000000\",\"nickname\":\"李四\","
                        + "\"job\":\"工程师\",\"companyName\":\"Garnonia\",\"orgName\":\"研发部\"}";
            }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void profileByUserInfoIdShowsAndStoresThePerson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PersonInfoActivity.actionStart(app, "u1");
        final Activity activity = Robolectric.buildActivity(PersonInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "李四".equals(((TextView) activity.findViewById(R.id.tv_person_name)).getText().toString());
            }
        }));
        assertEquals("工程师", ((TextView) activity.findViewById(R.id.tv_person_job)).getText().toString());
        assertEquals("李四", PMContactManager.getInstance().getUserInfoFromDB("13900000000").getNickname());
    }
}
