/*
 * Abstract chat message model that subclasses specialize by content type. It holds routing JIDs,
 * direction, state, timestamps and display flags. Direction (msgProto) drives most derived values:
 * it picks which JID is the peer, which JID keys the session list, and whether the effect flag is
 * forced to played. Chat kind is found by taking the server part of a JID and comparing it with
 * hosts held by the PMDataManager singleton. Identity rests on msgPacketId alone, while natural
 * ordering uses creation time, and extra per-message data round-trips through JSON strings in
 * encode and decode, which subclasses may override.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.TextUtils;

import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public abstract class BaseChatMessage implements Serializable, Cloneable, Comparable<BaseChatMessage> {
    private static final long serialVersionUID = 1L;
    /**
     * Direction codes kept in msgProto; isSendMessage and isReceiveMessage test 0 and 1, so a -1
     * notice counts as neither sent nor received.
     */
    public interface MsgProto {
        public static final int PROTO_SEND = 0;        // 消息为发送消息
        public static final int PROTO_RECEIVE = 1;    // 消息为接收消息
        public static final int PROTO_VALIDNOTICE = -1;    // 消息为有效通知
    }

    /**
     * Values stored in msgState; they are not ordered by lifecycle (read is 2 while unread is 3),
     * so compare them with equality, not ranges.
     */
    public interface MsgState {
        public static final int MSG_STATE_SENDING = 0;    // 消息正在发送中
        public static final int MSG_STATE_SEND_SUCCESSFUL = 1;    // 消息发送成功
        public static final int MSG_STATE_FAILED = -1;            // 消息发送失败
        public static final int MSG_STATE_UNREAD= 3;    // 消息未读
        public static final int MSG_STATE_READ = 2;    // 消息已读
        public static final int MSG_STATE_CANCEL = 4;    // 消息撤回
        public static final int MSG_STATE_COMPRESS = 5;

    }

    /**
     * Values for chatMsgType; isPrivate treats only "1" as a secret chat, and getChatSessionJid
     * then prefixes single-chat JIDs with "private_".
     */
    public interface MsgType {
        public static final String MESSAGE_TYPE_NORMAL = "0";
        public static final String MESSAGE_TYPE_SECRET = "1";
    }

    /**
     * Values for fromDevice; isPCMessage matches only the PC value, ignoring case.
     */
    public interface MsgResource {
        //moandroid/moiphone/mopc
        public static final String MESSAGE_RESOURCE_MOIPHONE = "moiphone";
        public static final String MESSAGE_RESOURCE_MOANDROID = "moandroid";
        public static final String MESSAGE_RESOURCE_PC = "mopc";
    }

    /**
     * Values for effectHasPlay: "0" means played and "1" means not played, which getEffectHasPlay
     * relies on when it writes "0" for sent messages.
     */
    public interface MsgEffectState {
        public static final String EFFECTS_HAS_PALY = "0"; // 特效已播放
        public static final String EFFECTS_NO_PALY = "1"; // 特效未播放
    }

    /**
     * Codes stored in mContentType through the constructor; the numbering has gaps and is not in
     * declaration order (33 is listed after 35), and ChatAppNotice uses 50.
     */
    public interface MsgContentType {
        public static final int CONTENT_TYPE_TEXT = 0;
        public static final int CONTENT_TYPE_IMAGE = 1;
        public static final int CONTENT_TYPE_AUDIO = 2;
        public static final int CONTENT_TYPE_VIDEO = 3;
        public static final int CONTENT_TYPE_LOCATION = 4;
        public static final int CONTENT_TYPE_VCARD = 5;
        public static final int CONTENT_TYPE_TIETU = 6;
        public static final int CONTENT_TYPE_LINK = 7;
        public static final int CONTENT_TYPE_MENU_EVENT = 8;
        public static final int CONTENT_TYPE_HYPERLINK = 9;
        public static final int CONTENT_TYPE_WEBVIEW = 10;
        public static final int CONTENT_TYPE_TEMPLATE = 12;
        public static final int CONTENT_TYPE_SLINK = 13;
        public static final int CONTENT_TYPE_FORWARDSLINK = 14;
        public static final int CONTENT_TYPE_THIRD_PART = 19;
        public static final int CONTENT_TYPE_EXTEND = 20;
        public static final int CONTENT_TYPE_VOIP = 21;
        public static final int CONTENT_TYPE_MERGE = 22;
        public static final int CONTENT_TYPE_CUSTOM_HIDE = 24;
        public static final int CONTENT_TYPE_CUSTOM = 25;
        public static final int CONTENT_TYPE_PUBLIC_NOTICE = 29; //公共号发过来的公告消息单独成一类消息群。
        public static final int CONTENT_TYPE_FILE = 30;//文件消息
        public static final int CONTENT_TYPE_BLEND = 31;
        public static final int CONTENT_TYPE_VOTE = 34;//投票消息
        public static final int CONTENT_TYPE_REDPACKET = 35;//红包消息
        public static final int CONTENT_TYPE_CALL_LOG = 33; // 通话记录
        public static final int CONTENT_TYPE_APP_NOTICE = 50; // 应用通知
        public static final int CONTENT_TYPE_NOTICE = -1;
        public static final int CONTENT_TYPE_UNKNOW = -2;
    }

    /**
     * Values for isDisplay, which initValue and setIsDisplay store unchanged.
     */
    public interface MsgDisplay {
        public static final int DISPLAY_NO = -1;
        public static final int DISPLAY_NORMAL = 0;
        public static final int DISPLAY_YES = 1;
    }

    /**
     * Database primary key, set through initValue or set_Id; it takes no part in equals or
     * hashCode.
     */
    protected int _id; /* 数据库主键 */

    /**
     * Starts as empty text, so getFromDevice returns "" rather than null until setFromDevice is
     * called.
     */
    private String fromDevice = ""; /* 消息中flag 确定消息来源android,ios,pc 做拍照合成图标*/
    private String redPacketOrderId;    // 如果是红包消息，红包id(用户红包卡片)
    /**
     * Sole field read by equals and hashCode, so two instances of the same class with the same
     * packet id act as one message in hash sets and maps.
     */
    protected String msgPacketId;/* 消息id */
    /**
     * One of the MsgProto codes; the int default 0 reads as a sent message until a value is set.
     */
    protected int msgProto;

    protected String msgFrom; /* 发送方 */

    protected String msgTo; /* 接收方 */

    /**
     * Sender inside a group or meeting; getSendUsername reads it instead of msgFrom for those
     * chats.
     */
    protected String msgMemberId; /* 群会话中的具体人 */

    /**
     * Drives compareTo, so sorting a list orders messages by this time, ascending.
     */
    protected long msgCreateCST; /* 创建时间与服务器同步 */
    /**
     * Holds -1 until setMsgReadCST runs; getLimitDCInfo reports the value as it is.
     */
    private long msgReadCST = -1;

    /**
     * One of the MsgState codes; the int default 0 is the sending state.
     */
    protected int msgState;/* 消息发送或接收的状态 */
    /**
     * One of the MsgContentType codes, fixed by the subclass constructor but changeable through
     * setmContentType.
     */
    protected int mContentType;
    protected int isUpload;
    private int isDisplay;
    /**
     * MsgType value; the base decode fills it with "" when the key is absent, and isPrivate reads
     * that as not private.
     */
    private String chatMsgType; // 会话模式 普通 密聊
    private String effectHasPlay; // 消息特效是否播放 0 已播放1 未播放
    private boolean offLineMessage;

    protected boolean isCompressed;    // 是否前段压缩
    // 发送者昵称
    private String user_membername;
    // 发送者头像
    private String user_imageUrl;
    protected String umId; /*甄云ID**/
    /**
     * clone gives the copy its own SourceMessage, rebuilt from this one's properties.
     */
    private SourceMessage mSourceMessage; /* 源消息**/
    private String subType;
    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getUmId() {
        return umId;
    }

    public void setUmId(String umId) {
        this.umId = umId;
    }

    /**
     * Subclasses pass their MsgContentType code here; every other field keeps its declared default
     * until set.
     */
    public BaseChatMessage(int contentType) {
        super();
        this.mContentType = contentType;
    }

    /**
     * Bulk setter for the core fields. Unlike setMsgTo, it stores msgTo exactly as given, so a
     * "private_" prefix is kept. Fields it does not list keep their current values.
     */
    public void initValue(int _id, String msgPacketId, int msgProto,
                          String msgFrom, String msgTo, long msgCreateCST, int msgState, int isDisplay) {
        this._id = _id;
        this.msgPacketId = msgPacketId;
        this.msgProto = msgProto;
        this.msgFrom = msgFrom;
        this.msgTo = msgTo;
        this.msgCreateCST = msgCreateCST;
        this.msgState = msgState;
        this.isDisplay = isDisplay;
    }

    public abstract String getShowContent();

    public int get_Id() {
        return _id;
    }

    public void set_Id(int _id) {
        this._id = _id;
    }

    public String getMsgPacketId() {
        return msgPacketId;
    }

    public void setMsgPacketId(String msgPacketId) {
        this.msgPacketId = msgPacketId;
    }

    public int getMsgProto() {
        return msgProto;
    }

    public void setMsgProto(int msgProto) {
        this.msgProto = msgProto;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public void setMsgTo(String msgTo) {
        // Removes every "private_" occurrence, not only a leading one, undoing the session-list
        // prefix added by getChatSessionJid; e.g. "private_abc" becomes "abc".
        this.msgTo = msgTo.replace("private_", "");
    }

    public String getMsgMemberId() {
        return msgMemberId;
    }

    public boolean isCompressed() {
        return isCompressed;
    }

    public void setCompressed(boolean compressed) {
        isCompressed = compressed;
    }

    public void setMsgMemberId(String msgMemberId) {
        this.msgMemberId = msgMemberId;
    }

    public int getMsgContentType() {
        return mContentType;
    }

    public void setmContentType(int type) {
        this.mContentType = type;
    }

    public long getMsgCreateCST() {
        return msgCreateCST;
    }

    public void setMsgCreateCST(long msgCreateCST) {
        this.msgCreateCST = msgCreateCST;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public int getIsDisplay() {
        return isDisplay;
    }

    public void setIsDisplay(int isDisplay) {
        this.isDisplay = isDisplay;
    }

    public String getChatMsgType() {
        return chatMsgType;
    }

    public void setChatMsgType(String chatMsgType) {
        this.chatMsgType = chatMsgType;
    }

    public boolean isoffLineMessage() {
        return offLineMessage;
    }

    public void setoffLineMessage(boolean offLineMessage) {
        this.offLineMessage = offLineMessage;
    }

    public String getUser_imageUrl() {
        return user_imageUrl;
    }

    public void setUser_imageUrl(String user_imageUrl) {
        this.user_imageUrl = user_imageUrl;
    }

    public String getUser_membername() {
        return user_membername;
    }

    public void setUser_membername(String user_membername) {
        this.user_membername = user_membername;
    }

    public String getEffectHasPlay() {
        // Sent messages are forced to report "0" (played). The field itself is overwritten, so a
        // later read keeps "0" even if msgProto changes afterwards.
        if(isSendMessage()){
            this.effectHasPlay = "0";
        }
        return effectHasPlay;
    }

    public void setEffectHasPlay(String effectHasPlay) {
        this.effectHasPlay = effectHasPlay;
    }

    // 判断消息是否是发送消息
    public boolean isSendMessage() {
        if (msgProto == BaseChatMessage.MsgProto.PROTO_SEND) {
            return true;
        }
        return false;
    }
    /**
     * Set through a boxed Boolean that is unboxed into this primitive field.
     */
    private boolean timeFlag;

    public boolean isReceiveMessage() {
        if (msgProto == BaseChatMessage.MsgProto.PROTO_RECEIVE) {
            return true;
        }
        return false;
    }

    public String getFromDevice() {
        return fromDevice;
    }

    public boolean isPCMessage(){
        // Compares the current fromDevice with "mopc", ignoring case; a null fromDevice yields
        // false.
        return MsgResource.MESSAGE_RESOURCE_PC.equalsIgnoreCase(getFromDevice());
    }
    public void setFromDevice(String fromDevice) {
        this.fromDevice = fromDevice;
    }
    public String getRedPacketOrderId() {
        return redPacketOrderId;
    }

    public void setRedPacketOrderId(String redPacketOrderId) {
        this.redPacketOrderId = redPacketOrderId;
    }

    public long getMsgReadCST() {
        return msgReadCST;
    }

    public void setMsgReadCST(long msgReadCST) {
        this.msgReadCST = msgReadCST;
    }
    //设置是否批量增量处理
    public void setMultIncrementSync(boolean multIncrementSync) {
        isMultIncrementSync = multIncrementSync;
    }
    public boolean isMultIncrementSync() {
        return isMultIncrementSync;
    }

    private boolean isMultIncrementSync;

    @Override
    public int hashCode() {
        // The hash depends only on msgPacketId: 31 * 1 plus its hash. A null id hashes to 31,
        // which matches equals treating two null ids as equal.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((msgPacketId == null) ? 0 : msgPacketId.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {

            return true;
        }

        if (obj == null) {

            return false;
        }

        // The exact runtime class must match, so messages of different subclasses are never equal
        // even with the same packet id.
        if (getClass() != obj.getClass()) {

            return false;
        }
        BaseChatMessage other = (BaseChatMessage) obj;
        // Two null packet ids count as equal.
        if (msgPacketId == null) {
            if (other.msgPacketId != null) {

                return false;
            }
        } else if (!msgPacketId.equals(other.msgPacketId)) {

            return false;
        }

        return true;
    }

    public boolean isGroupChat() {
        // True when either JID is on the conference host, so both incoming and outgoing group
        // messages qualify.
        return (isGroupChat(msgTo) || isGroupChat(msgFrom));
    }

    /**
     * 部门会话
     */
    public boolean isGroupChat(String jid) {
        // Takes the server part of the JID and compares it with the conference host from
        // PMDataManager; the meeting, single, video meeting and public checks below follow the
        // same pattern with other hosts.
        String serveName = JidManipulator.Factory.create().getServerName(jid);
        return PMDataManager.getInstance().getConferenceHost().equals(serveName);//host:conference
    }

    public boolean isMeetingChat() {
        return (isMeetingChat(msgTo) || isMeetingChat(msgFrom));
    }

    public boolean isVideoMeetingChat() {
        return (isVideoMeetingChat(msgTo) || isVideoMeetingChat(msgFrom));
    }


    /**
     * 会议会话
     */
    public boolean isMeetingChat(String jid) {
        String serveName = JidManipulator.Factory.create().getServerName(jid);
        return PMDataManager.getInstance().getMeetingHost().equals(serveName);//host:meeting
    }

    public boolean isSingleChat(String jid) {
        String serveName = JidManipulator.Factory.create().getServerName(jid);
        // Matches the IM server name; getChatSessionJid uses this check to decide whether the
        // private prefix applies.
        return PMDataManager.getInstance().getServerName().equals(serveName);//host:im
    }
    /**
     * 视频会议会话
     */
    public boolean isVideoMeetingChat(String jid) {
        String serveName = JidManipulator.Factory.create().getServerName(jid);
        return PMDataManager.getInstance().getVideoMeetingHost().equals(serveName);//host:videomeeting
    }
    /**
     * 公共号聊天
     */
    public boolean isPublicChat(){
        // The peer JID is msgTo for sent messages and msgFrom otherwise, including for the -1
        // notice code.
        String checkJid = isSendMessage() ? msgTo : msgFrom;
        String serveName = JidManipulator.Factory.create().getServerName(checkJid);
        return PMDataManager.getInstance().getPublicSpaceName().equals(serveName);//host:publicSpace
    }

    /**
     * 判断是否为公共号10461的消息
     */
    public boolean isTodoPublicChat(){
        // Requires both a public chat and a session username equal to the literal "10461".
        return isPublicChat() && "10461".equals(getChatSessionUsername());
    }

    /**
     * 发送到....
     */
    public String getToUsername() {
        // Uses the same peer choice as isPublicChat, and returns only the username part of that
        // JID.
        String toJid = isSendMessage() ? msgTo : msgFrom;
        return JidManipulator.Factory.create().getUsername(toJid);
    }

    /**
     * 发送者
     */
    public String getSendUsername() {
        // Group and meeting chats name the member sender; every other chat uses msgFrom, whatever
        // the direction.
        String sendJid = (isGroupChat() || isMeetingChat()) ? msgMemberId : isSendMessage() ? msgFrom : msgFrom;
        return JidManipulator.Factory.create().getUsername(sendJid);
    }

    /**
     * 会议会话Id
     */
    public String getMeetingChatId(){
        // Starts empty, so a message that is not a meeting chat passes "" to getUsername; when
        // both JIDs are on the meeting host, msgFrom wins.
        String chatId = "";
        if(isMeetingChat()){
            if(isMeetingChat(getMsgFrom())){
                chatId = getMsgFrom();
            }else if(isMeetingChat(getMsgTo())){
                chatId = getMsgTo();
            }
        }
        return JidManipulator.Factory.create().getUsername(chatId);
    }

    /**
     * 会话列表id
     */
    public String getChatSessionUsername(){
        return JidManipulator.Factory.create().getUsername(getChatSessionJid());
    }

    /**
     * 会话列表Id
     */
    public String getChatSessionJid(){
        // Received messages are listed under the sender, and sent messages and notices under
        // msgTo. Example: a sent secret message to a JID on the IM host becomes "private_" plus
        // that JID, which keeps it apart from the normal chat with the same person.
        String chatSessionJid = isReceiveMessage() ? msgFrom : msgTo;
        if(isSingleChat(chatSessionJid) && isPrivate()){
            chatSessionJid = "private_"+chatSessionJid;
        }
        return chatSessionJid;
    }

    public boolean isPrivate(){
        // Only the exact string "1" (MESSAGE_TYPE_SECRET) marks a private chat; null, "" and "0"
        // do not.
        if(!TextUtils.isEmpty(chatMsgType) && chatMsgType.equals("1")){
            return true;
        }
        return false;
    }

    public void setTimeFlag(Boolean timeFlag) {
        this.timeFlag = timeFlag;
    }

    public boolean isTimeFlag() {
        return timeFlag;
    }
    public SourceMessage getSourceMessage() {
        return mSourceMessage;
    }

    public void setSourceMessage(SourceMessage sourceMessage) {
        this.mSourceMessage = sourceMessage;
    }

    private static final String JSON_MORIGINNAME = "mOriginName";
    private static final String JSON_MORIGINJID = "mOriginJid";
    private static final String JSON_MRETRANSMIT = "mRetransmit";
    /**
     * The base payload holds origin name, origin JID, retransmit value, chat type and send error
     * code; a subclass that overrides encode without calling this replaces the whole set.
     */
    public String encode(){
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_MORIGINNAME, getmOriginName());
            json.put(JSON_MORIGINJID, getmOriginJid());
            json.put(JSON_MRETRANSMIT, getmRetransmit());
            json.put("chatMsgType", getChatMsgType());
            json.put("msgSendError", getSendErrorCode());
        } catch (JSONException e) {
            // A put failure yields null instead of partial JSON.
            return null;
        }
        return json.toString();
    }
    public void decode(String content) {
        try {
            // If the text is not valid JSON, the constructor throws before any setter runs, so all
            // fields keep their prior values.
            JSONObject json = new JSONObject(content);
            // optString and optInt give "" and 0 for absent keys; e.g. decoding {} leaves
            // mOriginName "" and sendErrorCode 0.
            setmOriginName(json.optString(JSON_MORIGINNAME));
            setmOriginJid(json.optString(JSON_MORIGINJID));
            setmRetransmit(json.optString(JSON_MRETRANSMIT));
            setChatMsgType(json.optString("chatMsgType"));
            setSendErrorCode(json.optInt("msgSendError"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getmRetransmit() {
        return mRetransmit;
    }

    public void setmRetransmit(String mRetransmit) {
        this.mRetransmit = mRetransmit;
    }

    public void setmOriginName(String mOriginName){
        this.mOriginName = mOriginName;
    }
    public String getmOriginName(){
        return mOriginName;
    }
    protected String mOriginName;
    protected String mOriginJid;
    protected String mRetransmit;
    public String getmOriginJid() {
        return mOriginJid;
    }
    public void setmOriginJid(String mOriginJid) {
        this.mOriginJid = mOriginJid;
    }
    public boolean isH5Message = false;
    public boolean isLogUploadMessage = false;
    public String schemeJump = "";//H5消息跳转scheme
    @Override
    public int compareTo(BaseChatMessage another) {
        // Long.compare gives ascending creation time without subtraction overflow; equal times
        // compare as 0 even when the packet ids differ.
        return Long.compare(getMsgCreateCST(), another.getMsgCreateCST());
    }
	@Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so strings and other references are shared
        // with the original.
        BaseChatMessage obj= (BaseChatMessage)super.clone();
        if(this.mSourceMessage!=null){
            // Rebuilt by hand so the copy holds a separate SourceMessage; only the nine properties
            // set below are carried over.
            SourceMessage sourceMessage =new SourceMessage();
            sourceMessage.setNickName(this.mSourceMessage.getNickName());
            sourceMessage.setSourceMsgBody(this.mSourceMessage.getSourceMsgBody());
            sourceMessage.setSourceMsgContentType(this.mSourceMessage.getSourceMsgContentType());
            sourceMessage.setSourceMsgFileLoadState(this.mSourceMessage.getSourceMsgFileLoadState());
            sourceMessage.setSourceMsgFileLocalPath(this.mSourceMessage.getSourceMsgFileLocalPath());
            sourceMessage.setSourceMsgFrom(this.mSourceMessage.getSourceMsgFrom());
            sourceMessage.setSourceMsgId(this.mSourceMessage.getSourceMsgId());
            sourceMessage.setRecallState(this.mSourceMessage.getRecallState());
            sourceMessage.setFromDevice(this.mSourceMessage.getFromDevice());
            obj.setSourceMessage(sourceMessage);
        }
        return obj;
    }

    /**
     * 除后台需要的数据之外，用户机本地会存储的一些状态，需要添加到这里
     */
    public String getLimitDCInfo() {
        // Holds only client-side state: the packet id and the read time, which is -1 when no read
        // time was set.
        JSONObject json = new JSONObject();
        try {
            json.put("msgId",getMsgPacketId());
            json.put("readCst",getMsgReadCST());
            return json.toString();
        } catch (JSONException e) {
        }
        // Reached only when a put throws.
        return null;
    }
    private String topicId;
    private String topicName;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    private boolean isMute;
    private String groupType;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    private String positionName;

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    private int sendErrorCode;

    public int getSendErrorCode() {
        return sendErrorCode;
    }

    public void setSendErrorCode(int sendErrorCode) {
        this.sendErrorCode = sendErrorCode;
    }

    /**
     * Lets a subclass encoder add the chat type to its own JSON; a failed put is ignored and
     * leaves the key out.
     */
    protected void encodeChatMsgType(JSONObject json){
        try {
            json.put("chatMsgType", getChatMsgType());
        }catch (JSONException e){}
    }
    protected void decodeChatMsgType(JSONObject json){
       // An absent key sets chatMsgType to "", which isPrivate reads as not private.
       setChatMsgType(json.optString("chatMsgType"));
    }
}
