/*
 * Static helpers shared by the app: debug logging under one tag, current-time strings in two
 * formats, a network check, string preferences in the file preferences_mon, Chinese-to-pinyin
 * conversion with initials, and scheduling of a daily reminder. setAlarmTime reads the alarmOnOff,
 * alarmTime and repeatOnOff preferences stored through setPreferences, so those values decide
 * whether and when the broadcast alarm fires.
 */
package com.zalmelin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Util {
	static String TAG="myself";
	public static void debug(String info){
		Log.d(TAG,info);
	}
	
	//获取当前的时间
	public static String GetCurDatetime(){
		// Fourteen digits with no separators, so the results sort as strings in time order.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate=new Date();
		return sdf.format(curDate);
	}
	
	//获取当前的时间
	public static String GetCurDatetimeLong(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate=new Date();
		return sdf.format(curDate);
	}
	
	public static boolean hasInternet(Activity activity){  
	    ConnectivityManager manager =   (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo nInfo = manager.getActiveNetworkInfo();
	    // No active network at all counts as offline.
	    if (nInfo == null) return false;
	    else return nInfo.isAvailable();
	}
	
	public static String getPreferences(Context mContext, String flagStr) {
		SharedPreferences sp = mContext.getSharedPreferences("preferences_mon",android.content.Context.MODE_PRIVATE);	
		// Returns null for an unset key, and callers supply their own default.
		String flag= sp.getString(flagStr, null);
		return flag;
	}
	
	public static void setPreferences(Context context, String flagStr, String flagValue) {
		SharedPreferences sp = context.getSharedPreferences("preferences_mon",
		android.content.Context.MODE_PRIVATE); // 创建字符串偏好对象
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(flagStr, flagValue);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	//汉字转拼音
	public static String toPinyin(String in){
		HanyuPinyinOutputFormat spellFormat=new HanyuPinyinOutputFormat();
		spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		String result;
		// The result is lowercase and toneless, with ü written as v and syllables separated by
		// spaces; a rejected format combination yields null instead of an exception.
		try{result=PinyinHelper.toHanyuPinyinString(in, spellFormat, " ");}catch(BadHanyuPinyinOutputFormatCombination e){result=null;}
		return result;
	}
	
	public static String getStartPinyin(String in){
		String result="";
		if(in==null||in.length()==0)return result;
		// Takes the first letter of each space-separated piece and skips the empty pieces left by
		// repeated spaces, so "zhang san" gives "ZS".
		String[] arr = in.split(" ");
        for (int k = 0; k < arr.length; ++k) {
        	if(arr[k].length()>0)
        		result+=arr[k].substring(0, 1);
        }
        if(result.length()>0){
        	result = result.toUpperCase();
        }
		return result;
	}
	
	public static void setAlarmTime(Context c, boolean hasSetAlarm){
		AlarmManager am = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("android.intent.action.MY_ISR_RECEIVER");
		// FLAG_CANCEL_CURRENT with a fixed request code cancels any earlier pending intent for
		// this broadcast, so each call replaces the previous alarm.
		PendingIntent sender = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		long alarmTimeMills;
		boolean repeat=false;

		Log.d(TAG,"after setup alarm ");

    	long now;
    	 
		Date nowMillDate = new Date();
		
		String alarmOnOff = getPreferences(c,"alarmOnOff");
		if(alarmOnOff==null)alarmOnOff="0";
		
		String messageStr="";
		
		if(alarmOnOff.equals("1")){
			long hourInterval;
			long minuteInterval;
			
			String alarmTime = getPreferences(c,"alarmTime");
			if(alarmTime==null)alarmTime="08:00";
			
			// alarmTime must be "HH:mm" with numeric parts, and it defaults to 08:00.
			int hour =  new Integer(alarmTime.split(":")[0]);
			int minute =  new Integer(alarmTime.split(":")[1]);
			
			Log.d(TAG,hour+":"+minute);
			
			nowMillDate.setHours(hour);
			nowMillDate.setMinutes(minute);
			nowMillDate.setSeconds(0);
			
			String autoOnOff = getPreferences(c,"repeatOnOff");
			if(autoOnOff==null)autoOnOff="0";
			if(autoOnOff.equals("1"))repeat = true;
			now = new Date().getTime();
			alarmTimeMills = nowMillDate.getTime();
			// Example: with the alarm at 08:00 and now at 09:30, today's 08:00 is past, so one day
			// is added and the toast says 22 hours 30 minutes.
			if(alarmTimeMills<now){
				//如果时间已经过去,则设置为第二天
				alarmTimeMills+=AlarmManager.INTERVAL_DAY;
			}
			
			hourInterval = (alarmTimeMills-now)/AlarmManager.INTERVAL_HOUR;
			minuteInterval = (alarmTimeMills-now)%AlarmManager.INTERVAL_HOUR/(60*1000);
			// A target inside the current minute would show zero hours and zero minutes, so one
			// minute is shown instead.
			if(hourInterval==0&&minuteInterval==0)minuteInterval=1;

			if(!repeat)messageStr="将在"+hourInterval+"小时"+minuteInterval+"分钟后提醒您。";
			else
				messageStr="将在"+hourInterval+"小时"+minuteInterval+"分钟后提醒您。每天重复时间为:"+alarmTime+"。";
			
			Toast.makeText(c, messageStr, Toast.LENGTH_LONG).show();
			
		}else{
			//设置成一个远期来保证不响起
			nowMillDate.setYear(2300);
			alarmTimeMills = nowMillDate.getTime();
		}
		
		if(!repeat){
			am.set(AlarmManager.RTC_WAKEUP, alarmTimeMills, sender);
		}else{
			//每天重复
			am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimeMills, AlarmManager.INTERVAL_DAY, sender);
		}
	}
}
