/*
 * Builds a V2 packet of protocol type 6 whose UTF-8 payload is a JSON object holding cid,
 * enterTime and msgType from the constructor's arguments.
 */
package com.pingan.core.im.protocol.packet.v2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清空这个未读消息的数量
 */
public class ClearUnreadPacketV2 extends IMProtocolPacketV2 {

    public ClearUnreadPacketV2(String jid, long time, String type) {
        setIMProtocolType((short) 6);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cid", jid);
            obj.put("enterTime", time);
            obj.put("msgType", type);
            // If building the JSON fails, the payload stays the empty array set by the superclass
            // constructor.
            setPacketData(obj.toString());

        } catch (JSONException e) {
        }
    }
}
