/*
 * Decides whether an incoming chat message should alert the user and, if so, plays a sound,
 * vibrates and posts a system notification that opens the matching screen. One shared instance
 * from getInstance holds the audio and activity services and a synchronized list of Notice entries
 * that counts unread messages per conversation while the app is in the background. notification()
 * runs the gates (user switch, own message, mute and hidden public accounts, group mentions), then
 * picks sound, vibration and text. It hands off to sendnotification, h5MessageNotification or
 * appNoticeNotification, which build the NotificationCompat entry. hideNotification cancels posted
 * entries and empties the Notice list.
 */
package com.garnonia.mo.client.module.main;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.DateFormatUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.business.preference.Preferences;
import com.garnonia.mo.client.commons.utils.PackageUtils;
import com.garnonia.mo.client.module.mochat.activity.AppNoticeActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatVideoCaptureActivity;
import com.garnonia.mo.client.module.mochat.bean.Notice;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.ShockUtil;
import com.garnonia.mo.client.module.mochat.util.SoundUtil;
import com.garnonia.mo.client.module.mochat.util.SpfUtil;
import com.garnonia.mo.client.module.mologin.accountlogin.SplashActivity;
import com.garnonia.mo.client.module.momycenter.util.NotificationUtils;
import com.garnonia.mo.client.module.momycenter.util.TodoListUiSessionUtil;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMeetingNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTemplate;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageUnknow;
import com.pingan.paimkit.module.chat.bean.message.model.PublicAccountLink;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.chat.manager.PMPublicAccountManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lazily created singleton; its notification methods are synchronized on the instance, so message
 * handling and clearing do not interleave.
 */
public class MessageNotification {
	/**
	 * Set to true for an offline message that arrives within 3000 ms of the first message of its
	 * burst, then set back to false at the end of that call, so only that one message skips sound
	 * and vibration.
	 */
	public static boolean isOfflineMessage = false;
	private static MessageNotification instance;
	private static int notificationId = 0;
	private static final String TAG = MessageNotification.class.getSimpleName();
	private PublicAccountContact publicAccountContact;
	/**
	 * Per-conversation unread counters while the app is in the background; entries are matched
	 * with Notice.equals and the list is emptied only by hideNotification.
	 */
	private List<Notice> noticeList = Collections.synchronizedList(new ArrayList<Notice>());
    private Notification notification;
    private NotificationManagerCompat notificationManager;
	private ActivityManager manager;
	private AudioManager am;
	private boolean isOfflineMsgVoiceOnce = false; // 离线消息只播放一次声音
	private boolean isOfflineMsgVibrateOnce = false; // 离线消息只震动一次
	private boolean noShow;
	private String noShowUserName;
	/**
	 * Start time in milliseconds of the current offline burst; it starts at 0, so the first
	 * offline message always opens a new burst.
	 */
	private long time;
	/**
	 * Result codes of contrastTime: BIG means the first time is later, SMALL earlier, SAME equal.
	 */
	private static int CONTRAST_BIG = 1;
	private static int CONTRAST_SMALL = 2;
	private static int CONTRAST_SAME = -1;
	private Context mContext;

	/**
	 * Later calls ignore their context argument; only the application context of the first call is
	 * kept, so the singleton holds no activity.
	 */
	public static MessageNotification getInstance(Context context) {
		synchronized (MessageNotification.class) {
			if (instance == null)
				instance = new MessageNotification(context.getApplicationContext());
		}
		return instance;
	}

	private MessageNotification(Context mContext) {
		super();
		this.mContext = mContext;
		am = (AudioManager) mContext.getSystemService(android.content.Context.AUDIO_SERVICE);
		manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * 判断通知是否关闭
	 * 
	 * @return 新消息通知开关关闭时返回true，未设置时默认开启
	 */
	public boolean isNotifyClosed() {
		// SpfUtil returns an Object that is cast to boolean; the default true means an unset
		// switch counts as enabled.
		boolean isNofity = (boolean) SpfUtil.getValue(mContext, SpfUtil.getMsgNotifySwitchKey(), true);
		PALog.i(TAG, "获取到个人设置，是否接受新消息通知isNofity：" + isNofity);
		return !isNofity;
	}

	/**
	 * 判断系统通知是否关闭
	 * 
	 * @return
	 */
	public boolean isSystemNotifyClosed() {
        return !NotificationUtils.isSystemNotificationEnabled(mContext);
	}

	/**
	 * 判断是否开启免打扰模式
	 * 
	 * @return 始终返回false
	 */
	public boolean isOnNoDisturb(String username) {
		return false;
	}

	/**
	 * 是否对全部消息进行免打扰
	 *
	 * @return 始终返回false
	 */
	public boolean isInNoDisturbForAllNews() {
		return false;
	}

	/**
	 * 判断当前时间是否在指定时间段内 sTime：[0]=开始时间(如08:00),[1]=结束时间(如23:00)
	 */
	public static boolean isShift(long time, String[] sTime) {
		// 存放时间最小值
		String[] Stime;
		// Each entry must be "HH:mm" with numeric parts, otherwise parsing throws; the current
		// clock is compared, not the time argument.
		Stime = sTime[0].split(":");
		if (Stime.length > 0) {
			int s1_h = Integer.parseInt(Stime[0]);
			int s1_m = Integer.parseInt(Stime[1]);
			// 存放时间最大值
			String[] st;
			st = sTime[1].split(":");
			int s2_h = Integer.parseInt(st[0]);
			int s2_m = Integer.parseInt(st[1]);

			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// Only hour and minute are replaced, so the date, seconds and milliseconds still come
			// from the moment of the call.
			Calendar beginTime = Calendar.getInstance();
			beginTime.clear(Calendar.HOUR_OF_DAY);
			beginTime.clear(Calendar.MINUTE);
			beginTime.set(Calendar.HOUR_OF_DAY, s1_h);
			beginTime.set(Calendar.MINUTE, s1_m);

			Calendar endTime = Calendar.getInstance();
			endTime.clear(Calendar.HOUR_OF_DAY);
			endTime.clear(Calendar.MINUTE);
			endTime.set(Calendar.HOUR_OF_DAY, s2_h);
			endTime.set(Calendar.MINUTE, s2_m);

			// Start later than end means an overnight window: for {"22:00","07:00"}, 23:30 is
			// after 22:00 and 06:00 is before 07:00 (SMALL), so both return true, while 12:00
			// returns false.
			if (contrastTime(s1_h, s1_m, s2_h, s2_m) == CONTRAST_BIG) {
				if (c.after(beginTime) || contrastTime(hour, minute, s2_h, s2_m) == CONTRAST_SMALL)
					return true;
				else
					return false;
			} else if (contrastTime(s1_h, s1_m, s2_h, s2_m) == CONTRAST_SAME) {
				// Equal start and end match only when the current hour and minute equal that exact
				// time.
				if (contrastTime(hour, minute, s2_h, s2_m) == CONTRAST_SAME)
					return true;
				else {
					return false;
				}
			} else {
				// Same-day window: for {"08:00","23:00"}, 12:00 is after the start and before the
				// end, so it returns true.
				if (c.after(beginTime) && c.before(endTime)) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * 比较时间大小,比较小时、分钟
	 *
	 */
	private static int contrastTime(int sh1, int sm1, int sh2, int sm2) {
		// Compares hours first and minutes only on a tie, e.g. (9,30) against (9,45) gives SMALL
		// and (10,0) against (9,59) gives BIG.
		if (sh1 > sh2) {
			return CONTRAST_BIG;
		} else if (sh2 > sh1) {
			return CONTRAST_SMALL;
		} else { // 小时相等时比较分钟
			if (sm1 > sm2) {
				return CONTRAST_BIG;
			} else if (sm2 > sm1) {
				return CONTRAST_SMALL;
			} else {
				return CONTRAST_SAME;
			}
		}
	}

	/**
	 * 离线消息不能通知铃声和震动,所以用一个变量来控制
	 *
	 * @param group
	 *            群聊时的群信息
	 * @param peerJid
	 *            会话jid
	 */
    public synchronized void notification(GroupContact group, String peerJid, BaseChatMessage msg) {
		// Gates run in this order; each early return drops the message with no sound, vibration or
		// notification.
		if(isNotifyClosed()){
			return;
		}
		// isOnNoDisturb returns false for every name as written, so this gate passes each message.
		if (isOnNoDisturb(getUsername(peerJid))) { // 设置了免打扰
			return;
		}

		if (msg == null) {
			return;
		}
		// 自己发送的消息不需要通知栏提示。
		if (msg.isSendMessage()) {
			return;
		}
		if (isInNoDisturbForAllNews()) {
			return;
		}

        // Offline bursts: with time 0, offline messages at 10000, 11000 and 14500 ms open a burst
        // at 10000 (flags reset, alerts allowed), mark 11000 as a follow-up (isOfflineMessage
        // true), and open a new burst at 14500 because 4500 > 3000.
        if (msg.isoffLineMessage()) {
			if (System.currentTimeMillis() - time > 3000) {
				time = System.currentTimeMillis();
				isOfflineMessage = false;
				isOfflineMsgVoiceOnce = false;
				isOfflineMsgVibrateOnce = false;
			} else {
                isOfflineMessage = true;
			}
		}
		// 获取会话类型。
		String sessionType = CommonUtils.getContactTypeByJid(peerJid);
		// A friends JID whose chat message type is "1" is handled as a private session, which
		// later hides the text preview.
		if ("friends".equals(sessionType) && msg.getChatMsgType() != null && "1".equals(msg.getChatMsgType())) {
			sessionType = "private";
		}

		// 获取当前消息类型。
		int msgtype = msg.getMsgContentType();
		String content = getLastContent(msg);
		String title = "";
		if ("room".equals(sessionType)) {
			title = PMGroupManager.getInstance().getGroupName(getUsername(peerJid));
		} else if ("friends".equals(sessionType) || "private".equals(sessionType)) {
			// The contact is dereferenced without a null check, so friends and private senders
			// must already be in the local database.
			FriendsContact userInfoFromDB = PMContactManager.getInstance().getUserInfoFromDB(getUsername(peerJid));
			// A false disturb switch on the contact drops the message before any alert.
			if (!userInfoFromDB.getMsgDisturbSwitch()) {
				return;
			}
			String remarkName = userInfoFromDB.getRemarkName();
			title = userInfoFromDB.getNickname();
			if (!TextUtils.isEmpty(remarkName)) {
				title = remarkName;
			}
		} else if ("public".equals(sessionType)) {
			// Kept in a field; it is overwritten by each public-account message.
			publicAccountContact = PMPublicAccountManager.getInstance().getPublicAccount(getUsername(peerJid));
			if (publicAccountContact != null) {
				title = publicAccountContact.getNickname();
				// 隐藏的公众账号不展示通知
                if (1 == publicAccountContact.getHideable()) {
					return;
				}
				// 该类型公众号只标记会话小红点，不展示通知
				if (publicAccountContact.getPublicAccountType() == 0) {
					// Accounts of type 0 only set a per-user red-dot flag, whose key is the
					// current user name plus a fixed suffix, and post nothing.
					SharedPreferencesUtil.setValue(AppGlobal.getInstance().getApplicationContext(), "name_public_account_session_red", PMDataManager.getInstance().getUsername() + "key_public_account_session_red", true);
					return;
				}
				// 待办消息更新最新待办
                if (msg.isTodoPublicChat() && !msg.isMultIncrementSync()) {
                    String content1=((ChatMessageTemplate) msg).getContent().toString();
					String[] split = content1.split(";");
					if(split !=null && split.length>2){
						CommonUtils.delHtmlTag(split[1]);
						String timeStr = CommonUtils.delHtmlTag(split[2]);
						long dateTime = DateFormatUtil.parseDate(timeStr, "yyyy/MM/dd HH:mm").getTime();//待办时间
						TodoListUiSessionUtil.updateLastestTodo(com.garnonia.mo.client.module.mochat.util.AppGlobal.getApplicationContext(),content,dateTime,msg.isMute());

					}
                }


			}
		}

		// A fresh entry starts at count 1; if an equal entry is already pending, the merge below
		// copies its raised count into this one.
		Notice notice = new Notice();
		notice.setCount(1);
		notice.setName(getUsername(peerJid));
		notice.setType(sessionType);
		notice.setContent(content);
        notice.setMsgtype(msgtype);
        notice.setTitle(title);
        // Becomes 1 when a group text message mentions the current user or everybody; it later
        // unlocks sound, full preview text and the mention format.
        int count = 0;
        // Follow-up messages of an offline burst skip the whole alert block but can still update
        // the notification below.
        if (!isOfflineMessage) {
			if ("room".equals(notice.getType()) || "secret".equals(notice.getType())) {
				// 检查是否@了自己或所有人
                String groupNameJid = getUsername(peerJid);
                if (msg instanceof ChatMessageText) {
					// privateJid is a comma-separated JID list, e.g. "u1@x,u2@x"; each username is
					// compared with "all", the localized all-members label and, ignoring case, the
					// current user.
					String privateJid = ((ChatMessageText) msg).getPrivateJid();
					if (!TextUtils.isEmpty(privateJid)) {
						if(!"null".equals(privateJid)){
							String currentUser = PMDataManager.getInstance().getUsername();//自己的用户名
							if (!TextUtils.isEmpty(privateJid)) {
								String[] p = privateJid.split(",");
								for (int i = 0; i < p.length; i++) {
									String name = JidManipulator.Factory.create().getUsername(p[i]);
									if ("all".equals(name) || name.equals(mContext.getResources().getString(R.string.chat_choose_all_reminder))) {
										count = 1;
										break;
									}else if (currentUser.equalsIgnoreCase(name)) {
                                        count = 1;
                                        break;
                                    }
								}
							}
						}
					}
				}

				// An unmentioned group message is dropped entirely when the group switch is off or
				// the group is not found.
				if (count == 0 && !isGroupChatNeedNotify(groupNameJid)) {
                    return;
				}
			}
            // Sound plays only in normal ringer mode and not while the video capture screen is on
            // top.
            if (AudioManager.RINGER_MODE_NORMAL == am.getRingerMode()
                    && !PackageUtils.isTopActivity(AppGlobal.getInstance().getApplicationContext(), ChatVideoCaptureActivity.class.getName())) {

                // No sound for notice messages, muted friends, unmentioned messages in a group
                // with its switch off, or offline messages after the burst has already played
                // once; group must be non-null for room and secret sessions.
                if (!(MsgContentType.CONTENT_TYPE_NOTICE == msgtype || ("friends".equals(notice.getType()) && isOnNoDisturb(getUsername(peerJid)))
                        || (("room".equals(notice.getType()) || "secret".equals(notice.getType())) && (group.getMsgswitch() == false && count == 0))
                        || (msg.isoffLineMessage() && isOfflineMsgVoiceOnce))) {
                    SoundUtil.getInstance(mContext).playSound(SoundUtil.MSGCOME); // 消息来时，播放声音
                    if (msg.isoffLineMessage()) {
                        // This is set back to false when a new offline burst starts, so later
                        // offline messages of the same burst stay silent.
                        isOfflineMsgVoiceOnce = true; // once only
                    }
                }
			}
			// Vibration does not check ringer mode; it lasts 500 ms and is limited to once per
			// offline burst by its own flag.
			if (! (MsgContentType.CONTENT_TYPE_NOTICE == msgtype || ("friends".equals(notice.getType()) && isOnNoDisturb(peerJid))
                    || (msg.isoffLineMessage() && isOfflineMsgVibrateOnce))) {
				ShockUtil.Vibrate(mContext, 500);
				if (msg.isoffLineMessage()) {
                    isOfflineMsgVibrateOnce = true; // once only
				}
			}
		} else {
             // Clears the follow-up mark so the next call starts from the burst check again.
             isOfflineMessage = false;
        }

		// Posting needs a non-empty peerJid and skips notice-type messages, which can only have
		// sounded or vibrated above.
		if (!noShow && !TextUtils.isEmpty(peerJid) && msgtype != MsgContentType.CONTENT_TYPE_NOTICE) {
			// In the foreground nothing is posted or counted; only sound and vibration from above
			// apply.
			if (!CommonUtils.isAppOnForeground(mContext)) {
				// For an equal pending entry the stored count is raised and copied with its
				// nickname into the new notice, which is not added; e.g. a third message from one
				// chat moves the stored count from 2 to 3.
				if (noticeList.size() > 0) {
					// 有未处理的消息
					if (noticeList.contains(notice)) {
						Iterator<Notice> iter = noticeList.iterator();
						while (iter.hasNext()) {
							Notice notice1 = iter.next();
							if (notice1.equals(notice)) {
								notice1.setCount(notice1.getCount() + 1);
								notice.setCount(notice1.getCount());
								notice.setNickName(notice1.getNickName());
								break;
							}
						}
					} else {
						notice.setNickName(getContactNickName(mContext, getUsername(peerJid)));
						noticeList.add(notice);
					}
				} else {
					// 首次记录消息
					notice.setNickName(getContactNickName(mContext, getUsername(peerJid)));
					noticeList.add(notice);
				}
				// Public accounts show the account title as sender; group messages replace the
				// contact nickname with the sender's group member nickname when one is found.
				if (!TextUtils.isEmpty(sessionType) && "public".equals(sessionType)) {
					notice.setNickName(notice.getTitle());
				}
				if (!TextUtils.isEmpty(sessionType) && "room".equals(sessionType)) {
                    String memberId = msg.getMsgMemberId();
                    GroupMemberContact groupMemberContact = PMGroupManager.getInstance().getGroupMemberContact(getUsername(peerJid), getUsername(memberId));
                    if (groupMemberContact != null) {
                        notice.setNickName(groupMemberContact.getNickname());
                    }
				}
				boolean limitNum = false; // 是否设置有限制的权限标识
				// A group whose limit-time value is "5" counts as limited and shows the
				// placeholder text unless the user was mentioned.
				if ("room".equals(sessionType) && "5".equalsIgnoreCase(group.getIsLimittime())) {
					limitNum = true;
				}

                boolean isRoom = true;
                if (!"room".equals(sessionType)) {
                    isRoom = false;
				}
				String contentTitle = "";
				// 是否单聊
                boolean isPrivate = true;
                if (!"private".equals(sessionType)) {
                    isPrivate = false;
                }
                // With count 1 the text names the sender and the content type; text and hyperlinks
                // longer than 10 characters are cut, e.g. "Hello there world" becomes "Hello
                // ther...".
                if (1 == notice.getCount()) {

                    if (!isPrivate && (limitNum == false || count != 0)) {// 非单聊且非限制群或被@时采用普通通知提示
                        if(count != 0 && isRoom){// 艾特格式化
                            contentTitle = String.format(mContext.getResources().getString(R.string.notification_limit_aite_format), notice.getNickName(),
                                    mContext.getResources().getString(R.string.notification_limit_aite));
                        }else if (MsgContentType.CONTENT_TYPE_IMAGE == notice.getMsgtype()) {
							contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(),
									mContext.getResources().getString(R.string.notification_image));
						} else if (MsgContentType.CONTENT_TYPE_AUDIO == notice.getMsgtype()) {
							contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(),
									mContext.getResources().getString(R.string.notification_audio));
						} else if (MsgContentType.CONTENT_TYPE_VIDEO == notice.getMsgtype()) {
							contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(),
									mContext.getResources().getString(R.string.notification_video));
						} else if (MsgContentType.CONTENT_TYPE_VCARD == notice.getMsgtype()) {
							contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(),
									mContext.getResources().getString(R.string.notification_vcard));
						} else if (MsgContentType.CONTENT_TYPE_LOCATION == notice.getMsgtype()) {
							contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(),
									mContext.getResources().getString(R.string.notification_location));
						} else if (notice.getMsgtype() == MsgContentType.CONTENT_TYPE_TEXT || MsgContentType.CONTENT_TYPE_HYPERLINK == notice.getMsgtype()) {
							if (notice.getContent().length() > 10) {  //超过10做截取 ，不超过不用
								contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(), notice.getContent().substring(0, 10) + "...");
							} else {
								contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(),
										notice.getContent());

							}
						} else {
							contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(),
									notice.getContent());
						}
					} else {// 单聊或限制群采用限制提示
						contentTitle = String.format(mContext.getResources().getString(R.string.notification_normal), notice.getNickName(),
								mContext.getResources().getString(R.string.notification_limit));
					}
				} else {
					// With several pending messages the format also carries the count, e.g. 3 with
					// the sender and last content, or with the mention label.
					if (!isPrivate && (limitNum == false || count != 0)) {// 非单聊且非限制群或被@时采用普通通知提示
						if(count != 0 && isRoom){
                            contentTitle = String.format(mContext.getResources().getString(R.string.notification_limit_aite_multi_format), notice.getCount(),notice.getNickName(),mContext.getResources().getString(R.string.notification_limit_aite) );
                        }else {
						contentTitle = String.format(mContext.getResources().getString(R.string.notification_one), notice.getCount(), notice.getNickName(),
								notice.getContent());
						}
					} else {// 单聊或限制群采用限制提示
						contentTitle = String.format(mContext.getResources().getString(R.string.notification_one), notice.getCount(), notice.getNickName(),
								mContext.getResources().getString(R.string.notification_limit));
					}
				}

                PALog.i("notificationTrace","msg:" + msg);

                // 系统通知未关闭时才发送通知
                if (!isSystemNotifyClosed()) {
                    if (msg.isH5Message){
                        h5MessageNotification(getUsername(peerJid), mContext.getResources().getString(R.string.notification_title),
                                R.drawable.ic_launcher_pingan, msg);
                    } else if (msg instanceof ChatAppNotice) {
                        appNoticeNotification(R.drawable.ic_launcher_pingan, msg);
                    } else {
                        sendnotification(getUsername(peerJid), sessionType, mContext.getResources().getString(R.string.notification_title), contentTitle, R.drawable.ic_launcher_pingan, false);
                    }
                }
			}
		}
	}

    // 群是否开启了消息提醒
    private boolean isGroupChatNeedNotify(String groupId){
        // An unknown group returns false, which drops unmentioned messages of that group.
        GroupContact groupInfo = PMGroupManager.getInstance().getGroupInfo(groupId);
        if(groupInfo != null){
            return groupInfo.getMsgswitch();
        }
        return false;
    }

	public String getUsername(String Jid) {
		return JidManipulator.Factory.create().getUsername(Jid);
	}

	/**
	 * Returns the remark or nickname of a stored contact, or an empty string when the contact is
	 * not in the database.
	 */
	public String getContactNickName(Context context, String userName) {
		String markOrNickname = "";
		FriendsContact contact = PMContactManager.getInstance().getUserInfoFromDB(userName);
		if (contact != null){
			markOrNickname = CommonUtils.getContactMarkOrNickName(contact);
		}
		return markOrNickname;
	}

	/**
	 * Posts one conversation notification whose id and PendingIntent are derived from the
	 * username, so a later post for the same conversation replaces the earlier one.
	 */
	private synchronized void sendnotification(final String id, final String Type, String title, String content, int recource, boolean playAudio) {
        notificationManager = NotificationManagerCompat.from(mContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        builder.setSmallIcon(recource).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
			.setLights(Color.GREEN, 300, 300);

        builder.setTicker(content);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // An empty vibrate pattern keeps the posted notification itself from vibrating; vibration
        // comes from ShockUtil in notification().
        builder.setVibrate(new long[]{});

        int index = 0;

        // Finds the pending entry with the same name and type, skipping nulls; with no match the
        // index stays 0, so the list must not be empty when this runs.
        for (int i = 0, len = noticeList.size(); i < len; i++) {
            final Notice notice = noticeList.get(i);
            if (notice == null) {
                continue;
            }
            if (notice.getName().equals(id) && notice.getType().equals(Type)) {
                index = i;
                break;
            }
        }
        String value = noticeList.get(index).getName();
        // Private sessions are opened with a "private_" prefix on the username.
        if (Type.equals("private")) {
            value = "private" + "_" + value;
        }
        // 跳转至相关会话
        Intent i;
        // With the notify preference off, the tap opens the splash screen in a new cleared task
        // instead of the chat.
        if (Preferences.Factory.getInstance(AppGlobal.getInstance().getApplicationContext()).isNotifyEnable()) {
            i = ChatActivity.getNotificationExtras(mContext, value, noticeList.get(index).getType(), noticeList.get(index).getTitle());
        } else {// 进程死了
            PALog.i("notifytest:", "current process is not running");
            i = new Intent(mContext, SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        int notificationId = 0;
        try {
            // The numeric username becomes the id, truncated to int; a non-numeric username leaves
            // 0, so all such conversations share id 0.
            notificationId = (int) Long.parseLong(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Private sessions use double the id so they differ from the same user's friends chat,
        // e.g. 1234 gives 2468.
        if (Type.equals("private")) {
            notificationId = notificationId * 2;
        }
        // Using the id as request code with FLAG_CANCEL_CURRENT replaces the earlier intent of the
        // same conversation instead of reusing its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, i, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
	}

	/** 消除通知 */
	public synchronized void hideNotification() {
		// Notifications are cancelled only after a notification manager has been created by a
		// send. noticeList and MessageNotifyManager are cleared in both cases.
		if (notificationManager != null) {
            notificationManager.cancelAll();
		}
		noticeList.clear();
		MessageNotifyManager.getInstance(mContext).hideNotification();
	}

	/** 设置当前正在聊天的用户名 */
	public void setNoShowUserName(String noShowUserName) {
		this.noShowUserName = noShowUserName;
	}

	/**
	 * 判断当前窗口是否为指定的Activity
	 */
	public boolean isTopActivy(String cmdName) {
		String topActivityName = null;
		try {
			// Checks only the single top task; its component string is matched with contains, so a
			// partial class name also matches.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

			if (runningTaskInfos != null && runningTaskInfos.size() >= 1) {
				topActivityName = runningTaskInfos.get(0).topActivity.toString();
			}

			if (!TextUtils.isEmpty(topActivityName)) {
				return topActivityName.contains(cmdName);
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e("TTTT", "崩溃：。。。。。" + e.getMessage());
			return false;
		}
	}

	/**
	 * 返回最后一条消息的内容
	 *
	 * @param msg
	 * @return
	 */
	private String getLastContent(BaseChatMessage msg) {
		String content = "";
		// Text, unknown and meeting messages use their own content; media types use localized
		// placeholders; other notice messages give "" and the remaining types use getShowContent.
		int msgtype = msg.getMsgContentType();
		switch (msgtype) {
		case MsgContentType.CONTENT_TYPE_UNKNOW:
            // The content type must match the concrete class, otherwise these casts throw
            // ClassCastException.
            ChatMessageUnknow textMsg = (ChatMessageUnknow) msg;
            content = textMsg.getMsgContent().toString();
            break;
		case MsgContentType.CONTENT_TYPE_NOTICE:
			if (msg instanceof ChatMessageMeetingNotice) {
				ChatMessageMeetingNotice meetingNotice = (ChatMessageMeetingNotice) msg;
				content = meetingNotice.getMsgContent().toString();
			}
			break;
		case MsgContentType.CONTENT_TYPE_TEXT:
			content = ((ChatMessageText) msg).getMsgContent().toString();
			break;
		case MsgContentType.CONTENT_TYPE_IMAGE:
			content = mContext.getString(R.string.message_notification_image);
			break;
		case MsgContentType.CONTENT_TYPE_AUDIO:
			content = mContext.getString(R.string.message_notification_voice);
			break;
		case MsgContentType.CONTENT_TYPE_VIDEO:
			content = mContext.getString(R.string.message_notification_video);
			break;
		case MsgContentType.CONTENT_TYPE_LOCATION:
			content = mContext.getString(R.string.message_notification_location);
			break;
		case MsgContentType.CONTENT_TYPE_VCARD:
		case MsgContentType.CONTENT_TYPE_TIETU:
		case MsgContentType.CONTENT_TYPE_LINK:
		case MsgContentType.CONTENT_TYPE_SLINK:
		case MsgContentType.CONTENT_TYPE_FORWARDSLINK:
        case MsgContentType.CONTENT_TYPE_MERGE:
            content = msg.getShowContent();
			break;
        default:
            content = msg.getShowContent();
            break;
		}
		return content;
	}

    /**
     * app运营通知
     */
    public void appNoticeNotification(int recource, BaseChatMessage msg) {
        // The message must be a ChatAppNotice; its title serves as both the title and the body of
        // the notification.
        ChatAppNotice appNoticeMessage = (ChatAppNotice) msg;
        String showContent = appNoticeMessage.getTitle();

        String url = appNoticeMessage.getUrl();

        Intent h5MessageIntent;
        PALog.d("notificationTrace", "跳转url : " + appNoticeMessage.getUrl() + " ， showContent ： " + showContent);
        notificationManager = NotificationManagerCompat.from(mContext);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        builder.setSmallIcon(recource).setContentTitle(showContent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(showContent))
                .setLights(Color.GREEN, 300, 300);

        builder.setTicker(showContent);
        builder.setContentText(showContent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setVibrate(new long[]{});

        // A non-empty url opens the web view with url and title extras; otherwise the app notice
        // list opens.
        if (!TextUtil.isEmpty(url)) {
            h5MessageIntent = new Intent(mContext, WebViewActivity.class);
            h5MessageIntent.putExtra("url", url);
            h5MessageIntent.putExtra("title", showContent);
        } else {
            h5MessageIntent = new Intent(mContext, AppNoticeActivity.class);
        }

        h5MessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A time-based id gives each app notice its own entry and PendingIntent, so they stack
        // instead of replacing each other.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, h5MessageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
	}

    /**
     * 公众账号---H5的消息选择打开详情
     * */
    public void h5MessageNotification(String id, String title, int recource, BaseChatMessage msg) {
        Intent h5MessageIntent;
        PublicAccountLink pal = new PublicAccountLink();
        int msgtype = msg.getMsgContentType();
        // Short links carry their link object directly; full links take the first entry, so the
        // link list must not be empty; other types leave an empty link with null url and title.
        if (MsgContentType.CONTENT_TYPE_SLINK == msgtype) {
            pal = ((ChatMessageSLink) msg).getPublicAccountLink();
        } else if (MsgContentType.CONTENT_TYPE_LINK == msgtype) {
            ChatMessageLink chatMessageLink = (ChatMessageLink) msg;
            List<?> tList = chatMessageLink.getmLinkList();
            ChatMessageLink.Link tlink = (ChatMessageLink.Link) tList.get(0);

            pal.setAlbum(tlink.getAlbum());
            pal.setUrl(tlink.getUrl());
            pal.setDesc(tlink.getDesc());
            pal.setTitle(tlink.getTitle());
        }

        String showContent = msg.getShowContent();

        // An empty preview falls back to a generic new-message string.
        if (TextUtils.isEmpty(showContent)) {
            showContent = mContext.getString(R.string.im_notify_noshow_new_message);
        }

        PALog.d("process_test", "跳转url : " + pal.getUrl() + " ， showContent ： " + showContent);
        notificationManager = NotificationManagerCompat.from(mContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

        builder.setSmallIcon(recource).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(showContent))
                .setLights(Color.GREEN, 300, 300);

        builder.setTicker(showContent);
        builder.setContentText(showContent);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setVibrate(new long[]{});

        h5MessageIntent = new Intent(mContext, WebViewActivity.class);
        h5MessageIntent.putExtra("url", pal.getUrl());
        h5MessageIntent.putExtra("title", pal.getTitle());
        h5MessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A time-based id, as for app notices, gives each H5 message its own entry and
        // PendingIntent.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, h5MessageIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
	}
}
