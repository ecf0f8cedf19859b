/*
 * Shows up to seven download buttons for extra apps, each built from a "title,path" line. onCreate
 * first displays the list last saved under more_info, or a built-in three-entry list, and then
 * getMoreInfo starts a background request whose reply reaches mHandler as message 102 and is
 * passed to displayMore again. displayMore parses the text, saves the raw text, replaces urls and
 * rebinds the seven button slots; pressing a button hands the chosen file's full URL to
 * UpdateManager for download.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MorePage  extends Activity {

	/**
	 * Holds the parsed SPUrl entries in button order; it is replaced as a whole only after the
	 * entire text has parsed.
	 */
	ArrayList urls = new ArrayList();
	/**
	 * Base address that every listed path is appended to; it is overwritten by the "pref" extra
	 * when the launching intent carries extras.
	 */
	String pref="http://203.0.113.1";
	
	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				case  102:
												
					String moreInfo = (String) msg.obj;
					displayMore(moreInfo);
					break;				
				}
			} catch (Exception ee) {
			}
		}
	};

	public void displayMore(String data){
		
		try{
			
		
			// Lines are split on CRLF, and split drops the trailing empty string, so
			// "A,/x/X.apk\r\n" gives one line with title "A" and url pref + "/x/X.apk"; a line
			// without a comma throws, nothing is saved and the old list stays on screen.
			String[] lines = data.split("\r\n");
			int i;
			if(lines !=null){
				//整个列表解析成功后才保存和显示
				ArrayList parsed = new ArrayList();
				for (i = 0; i < lines.length; i++) {
					String[] unit = lines[i].split(",");
					SPUrl spUrl0 = new SPUrl(unit[0], pref + unit[1]);
					parsed.add(spUrl0); 
						// Breaking once i reaches 6 keeps at most seven entries, indexes 0 to 6,
						// though the full raw text is still saved.
						if(i>=6 )//最多显示可以点击的7个链接
							break;
				}
				// Saved so the next onCreate can show this list before any network reply arrives.
				Util.setPreferences(this, "more_info", data);
				urls = parsed;
			}
			for(i=0;i<7;i++){
				TextView tv = null;
				Button downBtn = null;
				switch(i){
					case 0:
						tv = (TextView)findViewById(R.id.more_text_view0);
						downBtn = (Button)findViewById(R.id.down_btn0);
						break;
					case 1:
						tv = (TextView)findViewById(R.id.more_text_view1);
						downBtn = (Button)findViewById(R.id.down_btn1);
						break;
					case 2:
						tv = (TextView)findViewById(R.id.more_text_view2);
						downBtn = (Button)findViewById(R.id.down_btn2);
						break;
					case 3:
						tv = (TextView)findViewById(R.id.more_text_view3);
						downBtn = (Button)findViewById(R.id.down_btn3);
						break;
					case 4:
						tv = (TextView)findViewById(R.id.more_text_view4);
						downBtn = (Button)findViewById(R.id.down_btn4);
						break;
					case 5:
						tv = (TextView)findViewById(R.id.more_text_view5);
						downBtn = (Button)findViewById(R.id.down_btn5);
						break;
					case 6:
						tv = (TextView)findViewById(R.id.more_text_view6);
						downBtn = (Button)findViewById(R.id.down_btn6);
						break;
				}
				// Slots past the end of the list are hidden, so a shorter new list does not leave
				// buttons from an older one.
				if(i>=urls.size()){//新列表较短时隐藏多余的按钮
					downBtn.setVisibility(View.GONE);
					continue;
				}
				downBtn.setVisibility(View.VISIBLE);
				SPUrl url =(SPUrl) urls.get(i);
				tv.setText("");
				downBtn.setText(url.title);
				downBtn.setOnClickListener(new View.OnClickListener(){//单独一个setOnClickListener绑定多个按钮，自动识别id号
					@Override
					public void onClick(View v) {
						int index=0;
						// The index is recovered from the button's id and looked up in urls when
						// clicked, not when bound.
						switch(v.getId()){//直接通过ID区分 
						case R.id.down_btn0:
							index = 0;
							break;
						case R.id.down_btn1:
							index = 1;
							break;
						case R.id.down_btn2:
							index = 2;
							break;
						case R.id.down_btn3:
							index = 3;
							break;
						case R.id.down_btn4:
							index = 4;	
							break;
						case R.id.down_btn5:
							index = 5;
							break;
						case R.id.down_btn6:
							index = 6;
							break;
						}
						SPUrl spUrl = (SPUrl)urls.get(index);
						String fileNameUrl = spUrl.url;
						try {
							// The file name is the last path segment, so
							// ".../windmill/Windmill.apk" yields "Windmill.apk", downloaded under
							// "mydownload".
							String [] fileNameArr = fileNameUrl.split("/");
							String fileName = fileNameArr[fileNameArr.length-1];
							UpdateManager updateManager = new UpdateManager(MorePage.this,
									"mydownload", fileName, fileNameUrl.toString());
							updateManager.showDownloadDialog(spUrl.title+"下载中,请稍候...");				
						} catch (Exception e) {							
							e.printStackTrace();
						}						
					}});
			}
				
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_start);
		LinearLayout linearlayout = (LinearLayout)this.findViewById(R.id.moreContentView);
		View view0 = getLayoutInflater().inflate(R.layout.more_main, null);
		linearlayout.addView(view0);
		
		Intent intent = this.getIntent();
		
		Bundle bundle =intent.getExtras();		

		if(bundle !=null){
			pref = bundle.getString("pref");
		}
		Button nextButton = (Button) findViewById(R.id.help_return);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MorePage.this.finish();

			}
		});
		// Built-in list used only when nothing has been saved under more_info yet.
		String urlData= "全国火车票实时查询,/TrainQuery/TrainQuery.apk\r\n";
		urlData =urlData+"发短信跟踪位置,/trace/Trace.apk\r\n";
		urlData =urlData+"口吹风车、抖空竹,/windmill/Windmill.apk\r\n";
		String oldValues = Util.getPreferences(this, "more_info");		
		if(oldValues==null )
			oldValues = urlData;
		// The cached list is shown first and getMoreInfo then refreshes it in the background.
		displayMore(oldValues);
		getMoreInfo();
        
    }
    /**
     * Requests pref + "/gps/more/more.jsp" with the app name as a GET parameter, and the reply
     * arrives at mHandler as message 102; it always returns an empty string, and any exception is
     * swallowed.
     */
    public String getMoreInfo() {
		try {
			String app_name = getString(R.string.app_name);
			String url =pref +"/gps/more/more.jsp";
			String postData = "app_name="+app_name;
			Version.SendDataThread mSendDataThread = new Version.SendDataThread(url, "GET",
					postData, mHandler, 102);
			mSendDataThread.start();
			Log.d("myfile", "getMoreInfo");
		} catch (Exception ex) {
		}
		return "";
	}
    public class SPUrl{
    	String title="";
    	String url="";
    	public SPUrl(String title,String url){
    		this.title=title;
    		this.url=url;
    	}
    	/**
    	 * The span covers only the url part of title + url; a two-character title with a
    	 * ten-character url gives a link over positions 2 to 12.
    	 */
    	public SpannableString getSp(){
    		SpannableString sp = new SpannableString(title+url);
    		sp.setSpan(new URLSpan(url),title.length(),url.length()+title.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		return sp;
    	}
    }
}
