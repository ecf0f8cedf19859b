/*
 * Lets the user speak a song name and opens a web search for it in another app. onCreate wires the
 * query button to showIatDialog, restores or picks an app id kept in preferences, and builds the
 * speech recognizer dialog with this activity as its listener. showIatDialog sets the engine and
 * the sample rate from shared preferences, clears the text field and shows the dialog. onResults
 * appends each batch of recognized text to the field, and when the last batch arrives it passes
 * the trimmed text to getSongByName. The back key asks for confirmation before ending the process.
 */
package com.zalmelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

public class WebSongAct extends Activity implements RecognizerDialogListener,
		Serializable {
	Button btQuery=null;
	ProgressBar progressBar;
	WebView webview;
	EditText song_edit_text;
	private SharedPreferences mSharedPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_song);
		webview = (WebView) findViewById(R.id.webview);
		song_edit_text = (EditText) findViewById(R.id.song_edit_text);
		mSharedPreferences=getSharedPreferences(getPackageName(), MODE_PRIVATE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		btQuery= (Button)findViewById(R.id.query_btn);
		btQuery.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showIatDialog();
		}
	});
        //先从配置文件中读取appid，如果不存在，就从listappid选取一个，并写入配置文件
		String[] apps = getResources().getStringArray(R.array.app_ids);
		// The app id is chosen once and then reused from preferences. nextInt(100) gives 0 to 99,
		// and the modulo maps it into the array; for example, with 3 ids, n = 47 picks index 2.
		String appid = Util.getPreferences(this, "appid");
		if(appid==null){
			int n = Math.abs(new Random().nextInt(100));
			int index = n % apps.length;
			appid = apps[index];
			Util.setPreferences(this, "appid", appid);
		}

		// 语音识别
		iatDialog = new RecognizerDialog(this,"appid="+appid);
		iatDialog.setListener(this);
		
		// This looks up the same view as song_edit_text. The recognizer callbacks read and append
		// through this field.
		content = ((EditText) findViewById(R.id.song_edit_text));
	    content.addTextChangedListener(textWatcher);
		 
	}
	/**
	 * Created in onCreate, so showIatDialog and onEnd must not run before it.
	 */
	RecognizerDialog iatDialog;
	EditText content;
	

	public void showIatDialog() {
		String engine = "video";
		String area = null;
		//设置引擎参数   类型，地区。添加标点(null，true)。
		iatDialog.setEngine(engine, area, null);
		
		//设置采样率
		String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
		// A stored value matching none of these four leaves the dialog's sample rate as it was.
		if(rate.equals("rate8k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		} else if(rate.equals("rate11k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		} else if(rate.equals("rate16k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if(rate.equals("rate22k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}
				
		// The field is cleared so that onResults, which only appends, builds text from this
		// session alone.
		content.setText("");
		
		iatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
			
		iatDialog.show();
	}
	 
	private TextWatcher textWatcher = new TextWatcher() {
		 
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		 
		}
		 
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		 
		}
		 
		@Override
		public void afterTextChanged(Editable s) {
			 Log.d("TAG", "afterTextChanged--------------->");
		     String content1 = content.getText().toString();
		     if (content1 == null || content1.length() != 0) {
		     }
		}
	};
	   
	// 将歌名转为GBK编码的URL参数
	private String fmtString(String sq) {
		String notice = "";
		try {
			String tmp = new String(sq.getBytes("utf-8")); 
			notice = URLEncoder.encode(tmp, "GBK");
		} catch (Exception e) { 
			 
		} 
		return notice;
	}
	
	/**
	 * Opens a VIEW intent for the search page with the encoded name as its query. An exception
	 * from startActivity, such as when no app can handle the link, is swallowed. The method always
	 * returns an empty string.
	 */
	public String getSongByName(String songName){
			String songName_gbk=fmtString(songName);
			String url = "";
			//宽带歌曲搜索url
			try
			{
				url = "http://mp3.baidu.com/m?f=ms&rf=idx&tn=baidump3&ct=134217728&lf=&rn=&word="
						+ songName_gbk; 
				url += "&lm=-1";
				Uri uri = Uri.parse("http://www.baidu.com/s?wd="+songName_gbk);  
				Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
				startActivity(intent);  
			} catch (Exception e)
			{
			}
	 	      
			return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always shows the confirmation dialog. The key event is then reported as unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			dialog();
		}
		return false;
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming ends the whole process, not just this activity.
						System.exit(0);
					}
				});
		 						
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onEnd(SpeechError error) {
		// A null error marks a normal end, so nothing is done. Otherwise the description is shown
		// and the dialog is closed.
		if(error != null) {
			Toast.makeText(this, "失败："+error.getErrorDesc(), Toast.LENGTH_LONG).show();
			iatDialog.cancel();
		}
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean islast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			 
			// Removes the full-width period and comma so they do not end up in the search term.
			recognizerResult.text = recognizerResult.text.replace("。", "");
			recognizerResult.text = recognizerResult.text.replace("，", "");
			builder.append(recognizerResult.text);
		}
		// Results can come over several calls, so each batch is appended rather than replacing the
		// text.
		content.append(builder);
		
		
		// 最后结果
		if (islast) {
			String mSearchText=content.getText().toString();
			if (mSearchText != null) {
				// Trimmed so that surrounding spaces do not become part of the encoded query.
				String songName = mSearchText.trim();
				getSongByName(songName);
			}

		}
	}
}
