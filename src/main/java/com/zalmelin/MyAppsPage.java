/*
 * Shows a list of extra downloads and keeps it current. It first displays the list saved under
 * "more_info", or a built-in default, and then requests a new list from pref +
 * "/gps/more/more.jsp". The reply comes back through mHandler as message 102 and goes to
 * displayMore, which parses, saves and shows it. Each line has the form "title,path", and the path
 * is appended to pref to form the download url.
 */
package com.zalmelin;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class MyAppsPage extends ListActivity {
	MyAppsListAdapter adapter;
	ArrayList urls = new ArrayList();
	String pref="http://203.0.113.10";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_appps_page);
		// pref must be set before displayMore runs, because every parsed url is built from it.
		pref= getPref();
		// 实现默认更多的东东(BEGIN)
		
		 String urlData ="手机位置跟踪（查历史轨迹版）,/gps/GpsLocation.apk\r\n";
		 urlData+="手机位置跟踪（短信查询版本）,/trace/Trace.apk\r\n";
		 urlData+="全国火车票实时查询,/TrainQuery/TrainQuery.apk\r\n";
		 urlData+="吹风车，测试肺活量,/windmill/Windmill.apk\r\n";
		 urlData+="嘴巴写短信(声音变文字),/isr/ISR_SMS.apk\r\n";
		 urlData+="读短信(短信文字变成声音),/voice_sms/VoiceSmsCall.apk\r\n";
		 urlData+="定时语音报天气,/weather/Weather.apk\r\n";
		String oldValues = Util.getPreferences(MyAppsPage.this, "more_info");
		if (oldValues == null) {
			oldValues = urlData;
		}
		displayMore(oldValues);
		getMoreInfo();
		// 实现默认更多的东东(END)
		
		
		
		// 添加返回按钮的监听事件
		Button back_to_last = (Button) this
				.findViewById(R.id.back_to_last);
		back_to_last.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();

			}
		});
		 
	}
	/**
	 * Uses FrameTab.pref when it is set and the built-in address otherwise, and stores the choice
	 * under "myquery_pref".
	 */
	private String getPref(){
		String result=FrameTab.pref;
				if(result==null){
					result="http://203.0.113.10";
				}
		
		Util.setPreferences(MyAppsPage.this, "myquery_pref", result);
		return result;
	}
	//获取更多的东东的Handler和方法(BEGIN)
	public String getMoreInfo() {
		try {
			String app_name = this.getString(R.string.app_name);
			String path = pref+"/gps/more/more.jsp";
			String data = "app_name=" + app_name;
			Version.SendDataThread sendDataThread = new Version.SendDataThread(
					path, "GET", data, mHandler, 102);
			sendDataThread.start();

		} catch (Exception e) {
		}
		return "";
	}

	// 异步处理返回结构
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				// 异步获取更多应用信息
				case 102:
					String moreInfo = (String) msg.obj;
					Log.d("myself", moreInfo);
					displayMore(moreInfo);

					break;
				

				}
			} catch (Exception e) {

			}
		}
	};

	public void displayMore(final String data) {
		try {
			// Lines are split on CRLF, and split drops trailing empty strings, so the default
			// data's final CRLF adds no blank entry. A line with no comma throws, and the catch
			// leaves both the saved data and the shown list unchanged.
			String[] lines = data
					.split("\r\n");
			if (lines != null) {
				// 整个列表解析成功后才保存和显示
				ArrayList parsed = new ArrayList();
				for (int i = 0; i < lines.length; i++) {
					String[] unit = lines[i].split(",");
					// For example, "Title,/x/X.apk" gives the title "Title" and the url pref +
					// "/x/X.apk".
					SPUrl spUrl0 = new SPUrl(unit[0],pref+unit[1]);
					parsed.add(spUrl0);
				}
				Util.setPreferences(MyAppsPage.this,"more_info", data);
				MyAppsListAdapter.urls = parsed;
			}

			if (adapter == null) {
				adapter = new MyAppsListAdapter(MyAppsPage.this);
				this.setListAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
