/*
 * Handles IQ packets that force the user offline. accept admits a packet only when the base IQ
 * check passes and the error child carries code 409 or 603. processPacket then logs it and asks
 * IMController to log the client out with that code. Both steps read the code through getKickCode.
 */
package com.pingan.paimkit.connect.processor.iq;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.IQPacketProcessor;

/**
 *  被T下线时候的IQ
 */
public class KickIQPacketProcessor extends IQPacketProcessor {

    public boolean accept(PAPacket packet) {
        return super.accept(packet) && isKickIQ(packet);
    }

    @Override
    protected boolean processPacket(PAPacket packet) {
        PALog.i(TAG, "用户在别处登录 被T：" + packet);
        IMController.sendingLogoutClient(getKickCode(packet));
        return true;
    }

    private String getKickCode(PAPacket packet) {
        String errorCode = "";
        // A missing error child or any exception while reading leaves the empty string, which
        // matches neither kick code.
        try {
            if (packet.getChild("error") != null)
                errorCode = packet.getChild("error").getAttribute("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorCode;
    }

    private boolean isKickIQ(PAPacket packet) {
        String errorCode = getKickCode(packet);
        // The comparison is done on strings, so a code such as "0409" or " 409" is not treated as
        // a kick.
        return String.valueOf(409).equalsIgnoreCase(errorCode) || String.valueOf(603).equalsIgnoreCase(errorCode);
    }

}
