/*
 * Two helpers read and write strings in the preference file "preferences", which is separate from
 * the one Util uses. Two threads each run a blocking HTTP request off the main thread and read the
 * whole reply. Each decodes the reply as Chinese text and posts it to the caller's Handler under
 * the caller's what code, or posts "-100" when anything throws, so the handler hears back on both
 * success and failure.
 */
package com.zalmelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class Version {
    /**
     * Uses file "preferences" and returns nullFlag when the key is unset.
     */
    public static String getPreferences(Context mContext, String flagStr, String nullFlag){
		SharedPreferences sp = mContext.getSharedPreferences("preferences",android.content.Context.MODE_PRIVATE);	
		String flag = sp.getString(flagStr, null);
		if(flag==null)flag = nullFlag;
		return flag;
	}
    
	public static void setPreferencesSMS(Context context, String flagStr, String flag) {
		SharedPreferences sp = context.getSharedPreferences("preferences", android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(flagStr, flag);
		editor.commit();
	}
	
	public static class SendDataThread extends Thread {
		HttpURLConnection con=null;
		String url;
		int what;
		String method;
		String postStr;
		Handler mHandler;
		public SendDataThread(String url, String method, String postStr, Handler mHandler, int what) {
			this.url = url;
			this.postStr = postStr;
			this.method = method;
			this.mHandler = mHandler;
			this.what = what;
		}
		public void run() {
			try {
				URL visit_url = new URL(url);
				con = (HttpURLConnection) visit_url.openConnection();
				con.setConnectTimeout(15000);
				// Output is always enabled and the body is always written, so postStr must not be
				// null here; a null body throws and reports "-100".
				con.setDoOutput(true);
				con.setRequestMethod(method);
				con.setUseCaches(false);

				con.getOutputStream().write(postStr.getBytes());
				con.getOutputStream().flush();

				InputStream in = con.getInputStream();
				
				// tempOK doubles whenever a reply outgrows it.
				byte[] temp = new byte[50], tempOK = new byte[5000];
				int readSize = 0, thisReadSize;

				while ((thisReadSize = in.read(temp)) > 0) {
					// Reads arrive in chunks of at most 50 bytes while the buffer holds at least
					// 5000, so one doubling always makes room: at 4980 bytes, a 50-byte read grows
					// it to 10000.
					if (readSize + thisReadSize > tempOK.length) tempOK = Arrays.copyOf(tempOK, tempOK.length * 2);
					System.arraycopy(temp, 0, tempOK, readSize, thisReadSize);
					readSize += thisReadSize;
				}
				// The whole buffer is decoded, and trim strips the unused zero bytes at its end as
				// well as any surrounding whitespace.
				String moreInfo = new String(tempOK, "gb2312").trim();
				Message message = new Message();
	    		message.what=what;
	    		message.obj = moreInfo;
				mHandler.sendMessage(message);
				
				con.disconnect();
				
			}catch (Exception e) {
				Message message = new Message();
	    		message.what=what;
	    		message.obj = "-100";
				mHandler.sendMessage(message);
			}finally {  
				try{
					// con is still null if the URL or connection failed, and the resulting
					// exception is swallowed here.
					con.disconnect();
				}catch(Exception e2){}
			} 
		}
	} 


public static class SendDataThread2 extends Thread {
	HttpURLConnection con=null;
	String url;
	int what;
	String method;
	String postStr;
	Handler mHandler;
	public SendDataThread2(String url, String method, String postStr, Handler mHandler, int what) {
		this.url = url;
		this.postStr = postStr;
		this.method = method;
		this.mHandler = mHandler;
		this.what = what;
	}
	public void run() {
		try {
			URL visit_url = new URL(url);
			con = (HttpURLConnection) visit_url.openConnection();
			// Allows 40 seconds to connect, against 15 in SendDataThread, and decodes the reply as
			// GBK rather than GB2312.
			con.setConnectTimeout(40000);
			con.setDoOutput(postStr!=null);
			con.setRequestMethod(method);
			con.setUseCaches(false);

			// A null postStr sends no body, so the output stream stays closed and the method is kept.
			if(postStr!=null){
				con.getOutputStream().write(postStr.getBytes());
				con.getOutputStream().flush();
			}

			InputStream in = con.getInputStream();
			
			byte[] temp = new byte[50], tempOK = new byte[5000];
			int readSize = 0, thisReadSize;

			while ((thisReadSize = in.read(temp)) > 0) {
				if (readSize + thisReadSize > tempOK.length) tempOK = Arrays.copyOf(tempOK, tempOK.length * 2);
				System.arraycopy(temp, 0, tempOK, readSize, thisReadSize);
				readSize += thisReadSize;
			}
			// Logs the reply decoded with the platform default charset, before the GBK decoding
			// used for the message.
			Util.debug("tempOK:"+(new String(tempOK).trim()));
			String moreInfo = new String(tempOK, "gbk").trim();
			Message message = new Message();
    		message.what=what;
    		message.obj = moreInfo;
			mHandler.sendMessage(message);
			
			con.disconnect();
			
		}catch (Exception e) {
			Util.debug("Version:"+e);
			Message message = new Message();
    		message.what=what;
    		// Uses the same failure code as SendDataThread, so one Handler can treat both threads
    		// alike.
    		message.obj = "-100";
			mHandler.sendMessage(message);
		}finally {  
			try{
				con.disconnect();
			}catch(Exception e2){}
		} 
	}
} 

}
