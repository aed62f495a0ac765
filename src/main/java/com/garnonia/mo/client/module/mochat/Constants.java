/*
 * Holds chat-module constants: limits on sending short videos, string codes for contact and chat
 * types, notify message types, the message-recall window and build variant flags. The nested
 * interfaces act only as namespaces; their fields are implicitly public static final.
 */
package com.garnonia.mo.client.module.mochat;

public final class Constants {

    /**
     * 25600 KB is 25 MB.
     */
    public static final int VIDEO_SEND_COMPRESSED_SIZE_LIMETED = 25600;// 发送小视频压缩后的文件限制大小,KB为单位
    public static final int VIEDO_SEND_DURATION_MAX_LIMITED = 300;// 发送小视频时长最大限制，单位秒
    public static final int VIEDO_SEND_DURATION_MIN_LIMITED = 1;// 发送小视频时长最小限制，单位秒

    public interface chat {

        public interface chatType {
            

            String CAHT_CONTACT_MEETING = "meeting";
            String CONTACT_TYPE_PERSONNEL = "personnel";
            String CONTACT_TYPE_WORK = "work";
            String CONTACT_TYPE_SELF = "self";
            String CONTACT_TYPE_FRIEND = "friends";
            String CONTACT_TYPE_PUBLIC = "public";
            String CONTACT_TYPE_ROOM = "room";
            
        }

        public interface MessageType {
           

           
        }
    }

    public interface NotifyMessageType {
        String BREAKUP_ROOM = "BREAKUP_ROOM";
        String GROUP_OWNER_CHANGE = "GROUP_OWNER_CHANGE";
    }

    /**
     * TIMELIMIT is in milliseconds: 2 × 60 × 1000 = 120000.
     */
    public interface RecallMessageLimit {
        // 撤回时间限制 2分钟
        long TIMELIMIT = 2 * 60 * 1000;
    }

    public interface BuildVersion {
        // 普通版本
        int VERSION_NORMAL = 0;
        // 小米版本
        int VERSION_MI = 1;
    }
}
