/*
 * Groups the fixed strings and ints the client uses as XMPP element and attribute names, attribute
 * values, namespaces and request parameter keys, sorted by role into nested interfaces. Every
 * member is an implicitly public static final compile-time constant, so the compiler copies each
 * value into the classes that use it; changing one means recompiling every user. Several values
 * repeat across groups, and three interfaces share the simple name Value, so callers reach members
 * by their qualified path.
 */
package com.garnonia.mo.client.commons;

public interface MoConstant {

    /**
     * Keys for request parameters and XML elements, matched as exact, case-sensitive text. That is
     * why UserID, MucID, Offset and FetchCount keep their mixed case. OP_TYPE ("OpType") and
     * OPTYPE ("optype") are two distinct keys, as are ROOM_ID ("roomId") and ROAM_ROOM_ID
     * ("roomid").
     */
    public interface Param {

        String USER_NAME = "username";

        String KEY_WORD = "KeyWord";
        
        String PROVIDER = "provider";

        String GROUP = "group";

        String FROM_JID = "fromjid";

        String TO_JID = "tojid";

        String USER_ID = "UserID";

        String CERTIFICATE = "certificate";

        String PUSH_ID = "pushid";

        String DEVICE_ID = "deviceid";

        String NATURAL_NAME = "naturalName";

        String PORTRAIT_URL = "portraitUrl";

        String MUC_ID = "MucID";

        String MOBILE_PHONE = "mobilephone";

        String NAME = "name";

        String MSGID = "msgID";

        String BODY = "body";

        String ROOM_ID = "roomId";

        String DATE_TIME = "datetime";

        String TOKEN = "token";

        String COMMAND = "command";

        String REASON = "reason";

        String INVITE = "invite";

        String NO_DISCUSS = "NoDiscuss";

        String RN = "rn";

        String MESSAGE_TYPE = "messagetype";
        
        String PUBLIC_ACC_ID = "PublicAccID";
        
        String PUBLIC_ACTION = "Action";

        String CONTENT = "content";
        
        String REAL_NAME = "realname";

        String OFFSET = "Offset";

        String FETCH_COUNT = "FetchCount";

        String STATE = "state";

        String ALBUM = "album";

        String ALBUM_URL = "albumurl";

        String OTP_CODE = "otpcode";

        String NOTIFY_TYPE = "notifytype";

        String IS_AGREE = "isagree";

        String HEART_ID = "heartid";

        String HID = "hid";

        String LABEL = "label";

        String METHOD = "method";

        String QTYPE = "qtype";

        String QVALUE = "qvalue";

        String UM = "um";

        String VALUE = "value";

        String LATITUDE = "latitude";

        String LONGITUDE = "longitude";

        String REGION = "region";

        String SCALE = "scale";

        String X = "x";

        String OP_TYPE = "OpType";

        String PHONE = "phone";

        String JID = "jid";

        String MUC_EXT = "MucExt";

        String ACTION = "action";

        String ROOM_TYPE = "roomType";

        String END_TIMESTAMP = "etimestamp";

        String START_TIMESTAMP = "stimestamp";

        String END_NUM = "enum";

        String START_NUM = "snum";

        String MESSAGE = "message";

        String TOUSER = "touser";

        String RESOURCE = "resource";

        String ROAM_ROOM_ID = "roomid";

        String LEAVE_JID = "leavejid";

        String CREATECST = "createcst";

        String DECLINE = "decline";

        String ITEM = "item";

        String FIELD = "field";

        String NODE_NAME = "nodeName";

        String OPTYPE = "optype";

        String NEW_PASSWORD = "newpassword";

        String NEW_ROOMNAME = "newroomname";

        String NICK_NAME = "nickname";

        String USER_TYPE = "usertype";

        String CONTACT = "contact";

        String EMAIL = "email";

        String SOURCESYS = "sourcesys";
        
        String OPPOSITE_USER = "oppositeuser";

        String SEX = "sex";

        String SIGNATURE = "signature";
        
        String REF = "ref";
        
        String REF_TYPE = "reftype";

        /**
         * Names of XML attributes. JID here has the same text as Param.JID and
         * MoConstant.Value.JID, so any of the three yields "jid".
         */
        interface Attribute {

            String NICK = "nick";

            String JID = "jid";

            String ROLE = "role";

            String TO = "to";

            String XMLNS = "xmlns";

            String TYPE = "type";

            String SUBSCRIPTION = "subscription";

            String VAR = "var";

            String NAME = "name";

            /**
             * Attribute values, mostly XMPP data form field types and multi-user chat room
             * configuration field names from the standard XMPP extensions. Flags are the strings
             * "1" and "0". YES and CERTIFICATE share "1", and NO and NO_PASSWORD share "0", so an
             * equals comparison cannot tell, for example, YES from CERTIFICATE.
             */
            interface Value {

                String BOOLEAN = "boolean";

                String FORM_TYPE = "FORM_TYPE";

                String TEXT_SINGLE = "text-single";

                String CERTIFICATE = "1";

                String HIDDEN = "hidden";

                String MUC_ROOMCONFIG_MAXUSERS = "muc#roomconfig_maxusers";

                /**
                 * Held as the string "200" so it can go straight into a form field value; code
                 * that needs the number must parse it to 200.
                 */
                String DEFAULT_MAX_USERS = "200";

                String JABBER_X_DATA = "jabber:x:data";

                String MUC_USER = "http://jabber.org/protocol/muc#user";

                /**
                 * Same text as Param.Value.MUC_ROOM_CONFIG, so either constant produces the
                 * identical namespace.
                 */
                String MUC_ROOM_CONFIG = "http://jabber.org/protocol/muc#roomconfig";

                String NO = "0";

                String SUBMIT = "submit";

                String REMOVE = "remove";

                String MUC_ROOMCONFIG_PASSWORDPROTECTEDROOM = "muc#roomconfig_passwordprotectedroom";

                String YES = "1";

                String NO_PASSWORD = "0";

                String MUC_ROOMCONFIG_ROOMSECRET = "muc#roomconfig_roomsecret";

                String PAIC_MSG_STATE = "paic:msg:state";

                String MUC_ROOMCONFIG_ALLOWINVITES = "muc#roomconfig_allowinvites";

                String MUC_ROOMCONFIG_MEMBERSONLY = "muc#roomconfig_membersonly";

                String MUC_ROOMCONFIG_PERSISTENTROOM = "muc#roomconfig_persistentroom";

                String MUC_ROOMCONFIG_PUBLICROOM = "muc#roomconfig_publicroom";

                String MUC_ROOMCONFIG_ROOMNAME = "muc#roomconfig_roomname";

                String X_MUC_ROOMCONFIG_CANCHANGENICK = "x-muc#roomconfig_canchangenick";

                String EXT_BODY = "paic:msg:extbody";

                String BOTH = "both";

                String NONE = "none";
            }

        }

        /**
         * Values written under the Param keys, compared as exact text. The COMMAND_ strings are
         * upper-case words joined by underscores. KICK_OUT and INVITE_YOU contain a space, so any
         * splitting on whitespace would break them apart.
         */
        interface Value {

            String INVITE_YOU = "invite you";

            String COMMAND_LEAVE_ROOM = "LEAVE_ROOM";

            String COMMAND_KICK_ROOM = "KICK_ROOM";

            String COMMAND_JOIN_ROOM = "JOIN_ROOM";

            String ROOM_TYPE_TALK = "0";

            String ROOM_TYPE_DEFAULT = "1";

            String RN_DEFAULT = "84641";

            String OP_TYPE_DEFAULE = "0";

            String KICK_OUT = "kick out";

            /**
             * All SOURCESYS values are strings. The heart, phone and login-token entries are two
             * characters with a leading zero, and DEFAULT and MO are five characters, so "05" and
             * "5" count as different values.
             */
            String SOURCESYS_DEFAULT = "10000";
            
            String SOURCESYS_MO = "10004";

            String MUC_ROOM_CONFIG = "http://jabber.org/protocol/muc#roomconfig";

            String IS_AGREE_DEFAULT = "Y";

            String RECIPT_SUCCESS = "0";

            String RESPONSE_RECIPT = "1";

            String NORMAL = "normal";

            String NOTIFY = "notify";

            String ASK = "ask";

            String MOSYS = "mosys";

            String PINGAN = "pingan";

            String COMMAND_UPDATE_ROOM_PORTRAIT = "UPDATE_ROOM_PORTRAIT";

            String COMMAND_UPDATE_ROOMNAME = "UPDATE_ROOMNAME";

            String LEAVE_ROOM = "leaveRoom";

            String QUERY = "query";

            String REQUEST_CODE = "requestCode";
            
            //心跳包
            String SOURCESYS_HEART = "06";
            
            //手机联系人
            String SOURCESYS_PHONE = "05";

            /**
             * One string holding three field names separated by semicolons with no spaces.
             * Splitting it on ';' gives MobilePhone, AlbumUrl and UserType in that order.
             */
            String MOBILE_PHONE_AND_ALBUM_URL = "MobilePhone;AlbumUrl;UserType";

            String OPTYPE_LOGOUT = "1";
            
            String SOURCESYS_LOGIN_TOKEN = "08";

            String USER_TYPE_DEFAULT = "0";
            
            String NO_DISCUSS = "1";
            
            /**
             * The lower-case words from here to the end of this group are sent as plain text, so
             * their spelling and case must match exactly.
             */
            String SUBSCRIBE = "subscribe";
            
            String UNSUBSCRIBE = "unsubscribe";
            
            //好友
            String FRIENDS = "friends";
            
            //陌生人
            String STRANGERS = "strangers";
            
            //黑名单
            String BLACKLIST = "blacklist";
            
            //同意加好友
            String AGREE = "agree";
            
            //拒绝加好友
            String DENY = "deny";

        }
    }

    /**
     * Status words kept in lower case; a comparison against "Online" would not match.
     */
    interface UserStatus {
        String ONLINE = "online";
        String BUSY = "busy";
    }

    /**
     * Names under which connection settings are looked up; they are key names, not the settings
     * themselves. Upper snake case is mixed with camel case, so each key must be used with its
     * exact spelling.
     */
    interface PAConfig {
        String SERVER_HOST = "SERVER_HOST";//域名
        String SERVER_PORT = "SERVER_PORT";//端口
        String SERVER_NAME = "SERVER_NAME";//业务名称
        String RESOURCE = "RESOURCE";//终端标识
        String PUBLIC_SPACE_NAME = "PublicSpaceName";
        String PACKET_REPLY_TIMEOUT = "packetReplyTimeout";
        String KEEP_ALIVE_INTERVAL = "keepAliveInterval";
        String LOCAL_SOCKS5_PROXY_ENABLED = "localSocks5ProxyEnabled";
        String LOCAL_SOCKS5_PROXY_PORT = "localSocks5ProxyPort";
        String CONFERENCE_HOST = "ConferenceHost";
    }
    
    /**
     * Two transport names, both in lower case.
     */
    interface AudioTransport {
        String UDP = "udp";
        String TCP = "tcp";
    }
    
    interface PAPacketExtension {
       public interface NameSpace {
            String JABBER_X_CONFERENCE = "jabber:x:conference";
            String MUC = "http://jabber.org/protocol/muc";
            String MUC_AND_USER = MUC + "#user";
            String PAIC_MSG_NOTE = "paic:msg:note";
        }
        String X = "x";
        String NOTIFY = "notify";
    }

    /**
     * Query namespaces for IQ requests. The paic:iq: entries share one prefix, while the jabber:,
     * muc and urn:xmpp:ping entries are standard XMPP namespaces. Each must match the server
     * exactly, including the camel case in nodeRequest and rosterNotify.
     */
    interface NameSpace {
        String JABBER_IQ_REGISTER = "jabber:iq:register";
        String PAIC_IQ_LOGIN = "paic:iq:login";
        String PAIC_IQ_LOGOUT = "paic:iq:logout";
        String PAIC_IQ_MUCLISTQUERY = "paic:iq:muclistquery";
        String PAIC_IQ_MUCINFOQUERY = "paic:iq:mucinfoquery";
        String PAIC_IQ_NODEREQUEST = "paic:iq:nodeRequest";
        String PAIC_IQ_MESSAGEQUERY = "paic:iq:messagequery";
        String PAIC_IQ_PUBLICALBUM = "paic:iq:publicalbum";
        String PAIC_IQ_PUBLICLIST = "paic:iq:publiclist";
        String PAIC_IQ_DOWNLOADMUCPORTRAIT = "paic:iq:downloadmucportrait";
        String PAIC_IQ_UPLOADMUCPORTRAIT = "paic:iq:uploadmucportrait";
        String PAIC_IQ_REQUESTTOKEN = "paic:iq:requesttoken";
        String PAIC_IQ_QUERYUSER = "paic:iq:queryuser";
        String PAIC_IQ_EDITUSER = "paic:iq:edituser";
        String PAIC_IQ_PHONECONTACT = "paic:iq:phonecontact";
        String PAIC_IQ_ROSTER = "paic:iq:roster";
        String PAIC_IQ_ROSTER_NOTIFY = "paic:iq:rosterNotify";
        String PAIC_IQ_MESSAGESWITCH = "paic:iq:messageswitch";
        String JABBER_IQ_ROSTER = "jabber:iq:roster";
        String MUC_ADMIN = "http://jabber.org/protocol/muc#admin";
        String MUC_OWNER = "http://jabber.org/protocol/muc#owner";
        String PAIC_IQ_VIDEOTALK = "paic:iq:videotalk";
        String PAIC_IQ_PUBLICSEARCH = "paic:iq:publicsearch";
        String URN_XMPP_PING = "urn:xmpp:ping";
        String PAIC_IQ_PUBLICLINK = "paic:iq:publiclink";
    }

    /**
     * The standard XMPP client stream namespace.
     */
    interface Xmlns {
        String JABBER_CLIENT = "jabber:client";
    }

    /**
     * Query type names. MESSAGES_WITCH holds "messageswitch", the same text as the tail of
     * NameSpace.PAIC_IQ_MESSAGESWITCH, and NODE_REQUEST matches the tail of PAIC_IQ_NODEREQUEST.
     */
    interface QueryType {
        String REQTOKEN = "ReqToken";
        String PING = "ping";
        String MUC_PORTRAIT = "MUCPortrait";
        String MUC_LIST_QUERY = "MucListQuery";
        String MUC_INFO_QUERY = "MucInfoQuery";
        String NODE_REQUEST = "nodeRequest";
        String QUERY = "query";
        String MESSAGES_WITCH = "messageswitch";
        String LINK = "link";
        String ERROR = "error";
    }
    
    /**
     * Status codes kept as strings, so they must be compared with equals: "100" is not the int
     * 100.
     */
    interface MCU_STATUS {
        String WELCOME_CODE = "100";
    }
    
   /**
    * A third interface named Value. Code that imports both this one and Param.Value must qualify
    * at least one of them.
    */
   interface Value {
        String JID= "jid";
        String ACCESSTOKEN = "accesstoken";
        String CODE = "code";
    }

    /**
     * Unlike the string groups above, these are ints, so they can be compared with == and used as
     * switch labels. The values 0 and 1 appear in both BuildVersion and BetaVersion, so a number
     * alone does not show which group it came from.
     */
    interface BuildVersion {
        int NORMAL_VERSION = 0;
        int MIMAIL_VERSION = 1;
    }

    interface BetaVersion {
        int NOT_BETA = 0;
        int BETA = 1;
    }
}
