/*
 * Builds the type-0 opening stream element for a version-1 session. It carries the id, and the
 * username joined by a hyphen to Utils.rotatingHash(username, 31).
 */
package com.pingan.core.im.protocol.packet.v2;

import com.pingan.core.im.utils.Utils;

public class LoginSessionPacketV2 extends IMProtocolPacketV2 {

    public LoginSessionPacketV2(String id, String username) {
        setIMProtocolType((short) 0);
        StringBuilder sb = new StringBuilder();
        sb.append("<stream:stream");
        sb.append(" id=\"").append(id).append("\"");
        sb.append(" xmlns:stream=\"ls\"");
        sb.append(" ls=\"" + username + "-" + Utils.rotatingHash(username, 31) + "\">");
        setPacketData(sb.toString());
    }
}
