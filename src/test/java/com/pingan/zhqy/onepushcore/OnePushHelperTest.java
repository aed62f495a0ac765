package com.pingan.zhqy.onepushcore;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.huawei.hmsagentsamplexsj.HuaweiPushRevicer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** On a Huawei device the push token that HMS hands to the receiver reaches the listener. */
@RunWith(RobolectricTestRunner.class)
public class OnePushHelperTest {

    @Test
    public void huaweiTokenReachesListenerWithChannelPrefix() {
        ShadowBuild.setManufacturer("HUAWEI");
        Application app = RuntimeEnvironment.getApplication();
        final List<String> tokens = new ArrayList<String>();
        OnePushHelper.getInstance().initPush(app, new GetPushTokenListener<String>() {
            @Override
            public void onExecuteSuccess(String token) {
                tokens.add(token);
            }
        });
        // HMS delivers the token to the manifest receiver
        new HuaweiPushRevicer().onToken(app, "t0k3n", new Bundle());
        assertEquals(1, tokens.size());
        assertEquals("hw_t0k3n", tokens.get(0));
    }
}
