/*
 * Pulls the conversation list in pages of 30 from the local version onward. Each list item holds
 * an XML message, which is parsed into a PAPacket, marked with isMute and effectsHasPaly set to
 * "1", and passed to PacketProcessorManager's processPacket. A page shorter than 30, a missing
 * list or a JSON error ends paging. handlexDatadStatus receives the status, end flag and version,
 * and its return value drives the loop.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest.request;

import android.text.TextUtils;
import android.util.Log;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorManager;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.PAPacketParserUtils;
import com.pingan.paimkit.connect.processor.MessagePacketAdapter;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncListener;
import com.pingan.paimkit.plugins.syncdata.IMSyncVersion;
import com.pingan.paimkit.plugins.syncdata.syncrequest.IMSyncDataRequestBase;
import com.pingan.paimkit.plugins.syncdata.syncrequest.http.SyncHttpManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

@Instrumented
public class IMConversationSyncRequest extends IMSyncDataRequestBase {

    /**
     * This field hides the base PAGE_SIZE inside this class; it is both the requested size and the
     * full-page test in processSyncPageRequest.
     */
    private final int PAGE_SIZE = 30;

    public IMConversationSyncRequest(IMDataSyncListener mSyncFinishListener, IMSyncVersion version) {
        super(mSyncFinishListener, version, 80);
    }

    /**
     * Lets a caller choose the sync type instead of the default 80.
     */
    public IMConversationSyncRequest(IMDataSyncListener mSyncFinishListener, IMSyncVersion version, int type) {
        super(mSyncFinishListener, version, type);
    }

    /**
     * Each pass re-reads getLocalVersion and builds a new manager, and stops when
     * processSyncPageRequest returns false.
     */
    @Override
    protected void start() {
        PALog.i("conversationTrace","start syncmessagelist");
        boolean hasNext;
        do {
            SyncHttpManager syncHttpManager = new SyncHttpManager();
            HttpResponse response = syncHttpManager.synConversationList(PAGE_SIZE, getLocalVersion());
            hasNext = processSyncPageRequest(response);
            pageNo++;
        } while (hasNext);
    }

    /**
     * Success needs "code" 200. For example, a list of 30 items keeps isEnd false, a list of 12
     * sets it true, and any JSONException gives status -1 and isEnd true.
     */
    private boolean processSyncPageRequest(HttpResponse response) {
        int code;
        int status;
        String version = null;
        boolean isEnd = true;
        JSONObject jsonObject = HttpBasicMethod.Factory.create().getResponseJSONObject(response);
        if (jsonObject != null) {
            code = jsonObject.optInt("code", -1);
            if (200 == code) {
                status = 1;
                // a full page means there may be more to fetch
                isEnd = false;
                try {
                    String body = jsonObject.getString("body");
                    if (body == null) {
                        isEnd = true;
                    } else {
                        PALog.i("conversationTrace","syncmessagelist data:" + body);
                        // The body is JSON held as a string, so it is parsed a second time; text
                        // that is not a JSON object throws and falls into the failure path below.
                        JSONObject object = new JSONObject(body);
                        version = object.optString("version", null);
                        JSONArray array = object.optJSONArray("list");
                        // A missing list is treated as an empty page, and since 0 differs from 30
                        // this ends paging.
                        if (array == null) {
                            array = new JSONArray();
                        }
                        // Items are handed on in order before the status is reported; if an entry
                        // is not an object, getJSONObject throws and the rest of the page is
                        // skipped.
                        for (int index = 0; index < array.length(); index ++) {
                            JSONObject itemObj = array.getJSONObject(index);
                            processConversation(itemObj);
                        }
                        if (array.length() != PAGE_SIZE) {
                            isEnd = true;
                        }
                        PALog.i("conversationTrace","messagelist length:"+array.length());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    status = -1;
                    isEnd = true;
                }
            } else {
                status = -1;
            }
        } else {
            status = -1;
        }

        return handlexDatadStatus(status, jsonObject == null ? null : jsonObject.toString(), isEnd, version);
    }

    /**
     * Messages that are empty or the literal text "null" are skipped. A parse error is printed and
     * that item alone is dropped.
     */
    private void processConversation(JSONObject json) {

        String message = json.optString("message");
        if (!TextUtils.isEmpty(message) && !"null".equalsIgnoreCase(message)) {

            try {
                PAPacket packet = PAPacketParserUtils.parserXmlToPAPacket(message);
                if (packet == null) {
                    return;
                }
                // The properties are set before processPacket so that the processor sees them on
                // this packet.
                packet.setProperty("isMute", "1");
                packet.setProperty("effectsHasPaly", "1");

                PacketProcessorManager.getInstance().processPacket(packet);

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns XML into a BaseChatMessage through the message packet adapter. It returns null when
     * parsing throws or yields no packet.
     */
    private BaseChatMessage parserMessage(String message) {
        BaseChatMessage baseMsg = null;
        try {
            PAPacket packet = PAPacketParserUtils.parserXmlToPAPacket(message);
            if (packet != null) {
                baseMsg = MessagePacketAdapter.Create.getAdapter().parseMessage(packet);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            e.printStackTrace();
            PALog.e(TAG, Log.getStackTraceString(e));
        }
        return baseMsg;
    }
}
