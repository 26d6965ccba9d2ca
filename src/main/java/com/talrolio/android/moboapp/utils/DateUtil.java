package com.talrolio.android.moboapp.utils;

import java.util.Date;

public class DateUtil {
	/**
	 * 返回两个日期之间相差的天数
	 * @param date1 第一个日期
	 * @param date2 第二个日期
	 * @return 时间差
	 */
	public static long differ(Date date1,Date date2){
		// Counts UTC day boundaries crossed, not 24-hour spans. For example, 23:00 to 01:00 on the
		// next UTC day gives 1.
		long howDay = date2.getTime()/(24*3600*1000) - date1.getTime()/(24*3600*1000);
		return howDay;
	}
	
	/**
	 * 
	 * @param date1 前一个日期
	 * @param date2 后一个日期
	 * @param attenchString 附加在日期后面的内容
	 * @return 返回形如 "1日12:0:28附加的string"的两个日期的时间差
	 * @throws DateMinerException
	 */
	public static String differ(Date date1,Date date2,String attenchString) throws DateMinerException{
		// Example: 90,061,000 ms gives "1日1:1:1". Fields are not zero-padded, and a zero day count
		// drops the day part.
		long differr = date2.getTime() - date1.getTime();
		if(differr < 0){
			throw new DateMinerException();
		}
		long day = differr/(24*3600*1000);
		long hour = (differr - (24*3600*1000)*day)/(3600*1000);
		long min = (differr - (3600*1000)*hour - (24*3600*1000)*day)/(60*1000);
		long sec = (differr - (60*1000)*min - (3600*1000)*hour - (24*3600*1000)*day)/1000;
		
		String s = day ==0?"":day +"日";
		String content = s + hour +":"+min+":"+sec;
		return content + attenchString;
	}
	
	
	public static class DateMinerException extends Exception{
		private static final long serialVersionUID = 1L;
		
	}
	
}
