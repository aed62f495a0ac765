package com.garnonia.mo.client.module.mochat.activity.chooseMember.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.garnonia.lib.commutils.WordToPinYinUtil;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.info.MemberInfo;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @ClassName LoadDataUtil
 * @Description 加载群成员信息、排序
 * 
 */
public class LoadDataUtil {

	public boolean getGroupMember(Context context, String groupId,
			List<MemberInfo> out, Map<String, Integer> catalogIndexs,
			boolean isChooseAll) {
		boolean bAllAdmin = false;
		ArrayMap<String,MemberInfo> treeMap = new ArrayMap<String,MemberInfo>();
		List<String> list = new ArrayList<>();
		String username = PMDataManager.getInstance().getUsername();
		List<GroupMemberContact> groupMembers = PMGroupManager.getInstance()
				.getAllMembersFilterLeave(groupId, true);
		if (groupMembers != null) {
			for (GroupMemberContact mem : groupMembers) {
				MemberInfo info = new MemberInfo();
				info.setIconUrl(mem.getImagePath());
				info.setNickName(mem.getMemberNick());
				info.setJid(mem.getUserName());
				String pinyin = "";
				if (!TextUtils.isEmpty(mem.getMemberNick())) {
					pinyin = WordToPinYinUtil.getPinYin(mem.getMemberNick());
				}
				processContact(info, pinyin);
				// 拼音相同的成员需要各自的key，否则会互相覆盖
				String key = ("#".equals(info.getCatalog()) ? String.valueOf((char) 255) : "")
						+ pinyin + '\u0000' + list.size();
				treeMap.put(key,info);
				list.add(key);
				if (!TextUtils.isEmpty(username)
						&& username.equalsIgnoreCase(mem.getUserName())) {
					bAllAdmin = "owner".equalsIgnoreCase(mem.getMemberRole());
				}
			}
			Collections.sort(list);
			Iterator<String> iterator = list.iterator();
			while(iterator.hasNext()){
				String next = iterator.next();
				MemberInfo memberInfo = treeMap.get(next);
				 out.add(memberInfo);
			}
			catalogIndexs.clear();
			int index = 0;
			for (MemberInfo member : out) {
				String catalog = member.getCatalog();
				member.setShowCatalog(false);
				if (!catalogIndexs.containsKey(catalog)) {
					catalogIndexs.put(catalog, index);
					member.setShowCatalog(true);
				}
				index++;
			}
			// 从数据库加载群信息
			PMGroupManager.getInstance().getGroupInfo(groupId);
		}
		return bAllAdmin;
	}

	/**
	 * 对列表中元素进行处理（分组标识、对应的拼音）
	 * 
	 * @param contactInfo
	 *            从数据库中查询出来的原始数据
	 * @param pinyin
	 */
	protected void processContact(MemberInfo contactInfo, String pinyin) {
		contactInfo.setSortKey("1" + pinyin);
		char catalog = '#';
		if (pinyin == null || pinyin.trim().length() == 0) {
			contactInfo.setSortKey("1" + String.valueOf((char) 255)
					+ (contactInfo.getNickame() == null ? "" : contactInfo.getNickame().toString()));
		} else {
			char c = pinyin.charAt(0);
			if (!isLetter(c)) {
				contactInfo.setSortKey("1" + String.valueOf((char) 255)
						+ pinyin);
			} else {
				catalog = c;
			}
		}
		contactInfo.setCatalog(String.valueOf(catalog));
	}

	private boolean isLetter(char ch) {
		if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
			return true;
		return false;
	}
}
