/*
 * Compares yyyy-MM-dd dates, checks whether the current time falls inside a datetime window, looks
 * up weekdays and converts between String and InputStream. A parse failure makes the two boolean
 * checks return false instead of throwing, while dayForWeek lets it propagate.
 */
package com.lansalix.pingan.mdm.util;

import android.annotation.SuppressLint;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StringAndDateUtils {
	/**
	 * Used only by compare_date; the other methods create their own formatter.
	 */
	static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");

	public StringAndDateUtils() {

	}

	// 比较两个日期的大小,日期格式为yyyy-MM-dd
	@SuppressLint("SimpleDateFormat")
	public static boolean compare_date(String date_1, String date_2) {
		boolean flag = true;

		try {
			Date dt01 = dateformat.parse(date_1);
			Date dt02 = dateformat.parse(date_2);
			// Returns true only when the two days are equal. An earlier or a later first date both
			// set the flag to false.
			if (dt01.getTime() <= dt02.getTime()) {
				if (dt01.getTime() < dt02.getTime())
					flag = false;
			} else {
				flag = false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			flag = false;
		}
		return flag;
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isInDate(String strDateBegin, String strDateEnd) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		boolean flag = false;
		try {
			Date dateBegin = sdf.parse(strDateBegin);
			Date dateEnd = sdf.parse(strDateEnd);
			// 系统当前时间
			long nowTime = System.currentTimeMillis();
			// Inclusive at both ends, using the device clock and the default time zone for
			// parsing.
			if (nowTime >= dateBegin.getTime() && nowTime <= dateEnd.getTime()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	//取得某一个日期是星期几(传入的数据的格式yyyy-MM-dd)
	public static int dayForWeek(String date) throws Throwable {    
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");    
        Date date2 = format.parse(date);    
        Calendar c = new GregorianCalendar();    
        c.setTime(date2);    
        // Calendar numbering runs from 1 for Sunday to 7 for Saturday.
        return c.get(Calendar.DAY_OF_WEEK);
    }

	public static InputStream String2InputStream(String src) {
		// Encodes with the platform default charset.
		return new ByteArrayInputStream(src.getBytes());
	}

	public static String inputStream2String(InputStream is) throws IOException {
		BufferedReader bufferReader = new BufferedReader(
				new InputStreamReader(is));
		StringBuffer result = new StringBuffer();
		String line = null;
		// readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes
		// "ab". The stream is left open.
		while ((line = bufferReader.readLine()) != null) {
			result.append(line);
		}
		return result.toString();
	}
}
