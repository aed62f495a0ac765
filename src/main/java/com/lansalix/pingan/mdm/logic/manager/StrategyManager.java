/*
 * Applies one device policy, held in the bean taken from a RestrictionJsonHandler at construction,
 * then acknowledges it to the server through MDMManager. The payload type selects a camera
 * setting, password limits, or a policy reset.
 */
package com.lansalix.pingan.mdm.logic.manager;

import android.content.Context;

import com.lansalix.pingan.mdm.logic.manager.implXmlHandler.RestrictionJsonHandler;
import com.lansalix.pingan.mdm.util.MDMUtils;

/**
 * 描述：策略逻辑管理
 */

public class StrategyManager {

	private RestrictionJsonHandler.RestrBean bean;

	public StrategyManager(RestrictionJsonHandler restrictionJsonHandler) {
		bean = restrictionJsonHandler.getData();
	}

	/**
	 * Every payload type is acknowledged with code "0", including unknown ones and a RemoveProfile
	 * whose identifier matches neither branch. An exception, e.g. from a null bean, is printed and
	 * no reply is sent.
	 */
	public void excute(Context context) {
		try {
			if ("Camera".equals(bean.getPayloadType())) {//摄像头设置
				if (bean.isAllowCamera()) {
					MDMUtils.cameraEnabled(context);
				} else {
					MDMUtils.cameraDisabled(context);
				}
			} else if ("Passwordpolicy".equals(bean.getPayloadType())) {//设置密码
				//设置密码历史长度
				//设置最小密码长度
				//设置最小的复杂字符数
				MDMUtils.setPasswordHistoryLength(context, bean.getPinHistory());
				MDMUtils.setPasswordMinimumLength(context, bean.getMinLength());
				MDMUtils.setPasswordMinimumSymbols(context, bean.getMinComplexChars());
				MDMUtils.setPasswordQuality(context, bean.isRequireAlphanumeric());
				MDMUtils.startSetPwdAction(context);
			} else if ("RemoveProfile".equals(bean.getPayloadType())) {
				if ("com.mlinkmdm.camera".equals(bean.getIdentifier())) {//摄像头策略重置
					MDMUtils.cameraEnabled(context);
				} else if ("com.mlinkmdm.passcodepolicy".equals(bean.getIdentifier())) {//密码策略重置
					MDMUtils.resetPwdCeLue(context);
				}
			} else if ("NoPasswordPolicy".equals(bean.getPayloadType())) {//删除密码策略
				MDMUtils.resetPwdCeLue(context);
			}

			// CommandUUID must be set before genResult runs, because genResult reads it.
			MDMManager.CommandUUID = bean.getCommandUUID();
			MDMManager.sendResult(MDMManager.genResult("0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
