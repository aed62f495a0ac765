/*
 * Renders a throwable's full stack trace, including its causes, into a String by printing it
 * through a PrintWriter onto a StringWriter.
 */
package com.pingan.core.im.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceHelper {
	public static String getStackTrace(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		throwable.printStackTrace(pw);
		pw.flush();
		sw.flush();
		return sw.toString();
	}
	public static String getStackError(Exception e) {
		return getStackTrace(e);
	}
}
