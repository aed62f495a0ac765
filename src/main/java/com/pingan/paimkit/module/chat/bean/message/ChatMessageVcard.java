/*
 * Carries a contact-card chat message with a JID, heart id, nickname, album, umid, job and
 * department name. encode writes the message type through encodeChatMsgType and then each card
 * field under its own JSON key. decode reads the same keys back, so the key constants and both
 * methods must stay paired. getShowContent returns a fixed label. isPublicCard compares the server
 * part of the JID with the public space name held by PMDataManager.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageVcard extends BaseChatMessage{

    private static final long serialVersionUID = 1L;

    /**
     * These key strings are the wire format shared by encode and decode, so renaming one stops
     * older encoded cards from decoding that field.
     */
    private static final String JSON_UMID = "mUmid"  ;
    private static final String JSON_HID = "mHeartId"  ;
    private static final String JSON_JID = "mJid"  ;
    private static final String JSON_NICK_NAME = "mNickName"  ;
    private static final String JSON_ALBUM = "mAlbum"  ;

    private static final String JSON_JOB = "mJob";
    private static final String JSON_DEPT_NAME = "mDeptname";

    public String getmJid() {
        return mJid;
    }

    public void setmJid(String mJid) {
        this.mJid = mJid;
    }

    public String getmHeartId() {
        return mHeartId;
    }

    public void setmHeartId(String mHeartId) {
        this.mHeartId = mHeartId;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    public String getmAlbum() {
        return mAlbum;
    }

    public void setmAlbum(String mAlbum) {
        this.mAlbum = mAlbum;
    }

    private String mJid;
    private String mHeartId;
    private String mNickName;
    private String mAlbum;

    private String mUmid;
    private String mJob;
    private String mDeptname;

    /**
     * Fills only the four core fields; umid, job and department name stay null until their setters
     * or decode fill them.
     */
    public ChatMessageVcard(String jid, String mHeartId, String mNickName, String mAlbum) {
        super(MsgContentType.CONTENT_TYPE_VCARD);
        this.mJid = jid;
        this.mHeartId = mHeartId;
        this.mNickName = mNickName;
        this.mAlbum = mAlbum;
    }

    public ChatMessageVcard() {
        super(MsgContentType.CONTENT_TYPE_VCARD);
    }

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

    public String getmUmid() {
        return mUmid;
    }

    public void setmUmid(String mUmid) {
        this.mUmid = mUmid;
    }

    public String getmJob() {
        return mJob;
    }

    public void setmJob(String mJob) {
        this.mJob = mJob;
    }

    public String getmDeptname() {
        return mDeptname;
    }

    public void setmDeptname(String mDeptname) {
        this.mDeptname = mDeptname;
    }

    @Override
    public String encode() {
        JSONObject jsonChatMsg = null;
        try {
            jsonChatMsg = new JSONObject();
            // Writes the message type through the shared base helper, which decode reads back with
            // decodeChatMsgType before the card fields.
            encodeChatMsgType(jsonChatMsg);

            // org.json's put removes the key when the value is null, so unset fields are simply
            // absent from the encoded text.
            jsonChatMsg.put(JSON_UMID, getmUmid());
            jsonChatMsg.put(JSON_HID, getmHeartId());
            jsonChatMsg.put(JSON_JID, getmJid());
            jsonChatMsg.put(JSON_NICK_NAME, getmNickName());
            jsonChatMsg.put(JSON_ALBUM, getmAlbum());
            jsonChatMsg.put(JSON_JOB, getmJob());
            jsonChatMsg.put(JSON_DEPT_NAME, getmDeptname());

        } catch (JSONException e) {
			// Any put failure yields null instead of a partially written card.
			return null;
        }

		return JSONObjectInstrumentation.toString(jsonChatMsg);
    }

    @Override
    public void decode(String encodeMsg) {
        try {
            JSONObject jsonObject = new JSONObject(encodeMsg);
            decodeChatMsgType(jsonObject);

            // optString returns an empty string for an absent key, so a field that was null before
            // encoding comes back as empty text, not null.
            setmUmid(jsonObject.optString(JSON_UMID));
            setmHeartId(jsonObject.optString(JSON_HID));
            setmJid(jsonObject.optString(JSON_JID));
            setmNickName(jsonObject.optString(JSON_NICK_NAME));
            setmAlbum(jsonObject.optString(JSON_ALBUM));
            setmJob(jsonObject.optString(JSON_JOB));
            setmDeptname(jsonObject.optString(JSON_DEPT_NAME));

        } catch (JSONException e) {
            // A parse failure is only printed, and the card fields set above are left as they
            // were.
            e.printStackTrace();
        }
    }

    @Override
    public String getShowContent() {
        return "[名片]";
    }

    /**
     * 公共空间名片
     */
    public boolean isPublicCard(){
        // Without a JID there is no server part to compare, so the card is not treated as public.
        if(TextUtils.isEmpty(mJid)){
            return false;
        }
        // For example, a JID whose server part equals the public space name gives true, and any
        // other server gives false.
        String serverName = JidManipulator.Factory.create().getServerName(mJid);
        return serverName.equals(PMDataManager.getInstance().getPublicSpaceName());
    }
}
