/*
 * Checks how CryptV2Request builds its POST body and reads a reply, using a helper that wraps one
 * parameter in an HttpActionRequestEx for a given transfer type. With type 100, a JSON object
 * becomes a JSON body with a JSON content type, and a map becomes a URL-encoded form body. With
 * type 300, the test stores a key in the client config and then removes the body's layers by hand.
 * It also builds a reply with the same layers to check that parsing returns the plain JSON.
 */
package com.pingan.mo.volley.volley.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.pingan.core.im.ImTestSupport;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.util.Hex;
import com.pingan.core.im.http.util.PA3DesCoder;
import com.pingan.core.im.utils.JzlibUtils;
import com.pingan.mo.volley.volley.base.BaseData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The Volley request the HTTP managers send: a bean posted as JSON (transfer type 100), the
 * hex(3DES(hex(zlib(json)))) body and reply of transfer type 300, and form parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptV2RequestTest {

    static class LoginBean extends BaseData {
        String mobilephone = "+8613800000000";
        String password = "e14fcd72fc01736928c70c08a0328de5";
        /**
         * Left null so the test can check that a null field is absent from the JSON that toJson
         * produces.
         */
        String ticket = null;
    }

    /**
     * The transfer type goes both into the HttpActionRequestEx and into the constructor. The
     * listeners are null because the tests only call getBody and parseNetworkResponse directly.
     */
    private static CryptV2Request request(int type, Object param) {
        HttpActionRequestEx ex = new HttpActionRequestEx("POST", "http://127.0.0.1:8080/login/x");
        ex.setDataTransfersType(type);
        ex.setParamData(param);
        return new CryptV2Request(Request.Method.POST, type, ex, null, null);
    }

    @Test
    public void beanIsPostedAsJson() throws Exception {
        LoginBean bean = new LoginBean();
        CryptV2Request request = request(100, new JSONObject(bean.toJson()));
        JSONObject body = new JSONObject(new String(request.getBody(), "UTF-8"));
        assertEquals("+8613800000000", body.getString("mobilephone"));
        assertTrue(!body.has("ticket"));
        assertTrue(request.getBodyContentType().startsWith("application/json"));
        assertEquals("http://127.0.0.1:8080/login/x", request.getUrl());

        HashMap<String, String> form = bean.getMap();
        String formBody = new String(request(100, form).getBody(), "UTF-8");
        // The "+" is percent-encoded as %2B. The trailing "&" shows that another pair follows
        // mobilephone in the form body.
        assertTrue(formBody.contains("mobilephone=%2B8613800000000&"));
    }

    @Test
    public void type300BodyAndReplyAreEncrypted() throws Exception {
        // Stores the test key as the client's encryption key, so the body below can be decrypted
        // with the same key.
        ImTestSupport.initClientDb("13800000000").getIMClientConfigDao()
                .updateConfig(IMClientConfig.ENCRYPTKEY, ImTestSupport.KEY);
        CryptV2Request request = request(300, new JSONObject("{\"smsType\":\"1\"}"));
        byte[] body = request.getBody();
        // Undoes the layers in reverse order. 3DES-decrypting the raw body gives a hex string,
        // hex-decoding that gives zlib data, and uncompressing the zlib data gives the JSON.
        String zipHex = PA3DesCoder.decryptThreeDESECB(body, ImTestSupport.KEY);
        String json = new String(JzlibUtils.uncompressfile(Hex.hexToBytes(zipHex)), "UTF-8");
        assertEquals("1", new JSONObject(json).getString("smsType"));

        String reply = "{\"code\":\"200\",\"message\":\"ok\"}";
        byte[] zipped = JzlibUtils.compressfile(reply.getBytes("UTF-8"));
        // The reply is zlib-compressed, hex-encoded, 3DES-encrypted and hex-encoded again.
        // parseNetworkResponse must undo all four layers to give back the plain JSON string.
        byte[] wire = Hex.bytesToHex(PA3DesCoder.encryptThreeDESECB(Hex.bytesToHex(zipped), ImTestSupport.KEY)).getBytes("UTF-8");
        String parsed = request.parseNetworkResponse(new NetworkResponse(wire)).result;
        assertEquals(reply, parsed);
    }
}
