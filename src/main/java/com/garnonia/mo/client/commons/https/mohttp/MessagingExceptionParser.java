/*
 * Turns a MessagingException into a localized message by switching on its error code and loading
 * the matching string resource from the given Context. Codes without a case fall back to the
 * exception's own message text.
 */
package com.garnonia.mo.client.commons.https.mohttp;

import android.content.Context;

import com.garnonia.mo.client.R;

/**
 * 异常消息解析
 */
public class MessagingExceptionParser {

	private MessagingException e;

	public MessagingExceptionParser(MessagingException e) {
		this.e = e;
	}

	/**
	 * 获得错误消息 从网络请求过来的消息错误码都在MessagingException里面
	 * 
	 * @param context
	 * @return
	 */
	public String getErrorMessage(Context context) {
		// Several codes share one string: 2000, 3000, 3001 and 0 (the code the no-argument
		// constructor leaves) all map to the server-data text, and 4000, 4001 and 4003 map to the
		// system text. 403 is matched as a literal alongside the exception's constants.
		String reason = null;
		switch (e.getErrorCode()) {
		case MessagingException.ERROR_IO:
			reason = context.getString(R.string.login_network_exception);
			break;
		case MessagingException.ERROR_IO_LOGIN:
			reason = context.getString(R.string.login_error_io_login);
			break;
		case 403:
			reason = context.getString(R.string.login_error_sc_forbidden);
			break;
		case MessagingException.ERROR_SERVER:
		case MessagingException.ERROR_SERVER_DATA:
		case MessagingException.ERROR_SERVER_DATA_EMPTY:
		case 0:
			reason = context.getString(R.string.login_error_server_data);
			break;
		case MessagingException.ERROR_SYSTEM:
		case MessagingException.ERROR_SYSTEM_NO_BIND:
		case MessagingException.ERROR_CREATE_DEVICE_ID:
			reason = context.getString(R.string.login_error_system);
			break;
		case MessagingException.ERROR_SYSTEM_GET_VERSION_CODE:
			reason = context.getString(R.string.login_error_system_get_version_code);
			break;
		case MessagingException.ERROR_IM_NOT_CONNECTED:
			reason = context.getString(R.string.login_error_im_not_connect);
			break;
		// 讨论群密码输入错误提示
		case MessagingException.ERROR_IM_MUC_PASSWORD_NOT_CORRECT:
			reason = context.getString(R.string.group_detail_joining_pw_not_correct);
			break;
		// 加入讨论群失败
		case MessagingException.ERROR_IM_MUC_JOIN_FAILED:
			reason = context.getString(R.string.group_detail_joining_failed);
			break;
		case MessagingException.ERROR_IM_MUC_JOIN_TALK_FAILED:
			reason = context.getString(R.string.group_detail_join_talk_failed);
			break;
		case MessagingException.ERROR_QUERY_NO_DATA:
			reason = context.getString(R.string.error_query_no_data);
			break;
		case MessagingException.ERROR_ORG_NO_DATA:
			reason = context.getString(R.string.error_org_no_data);
			break;
		default:
			//创建的那些自定义错误则缺省执行这个分支
			reason = e.getMessage();
			break;
		}
		return reason;
	}

}
