/*
 * Hosts a voice-dictation screen: a recognizer dialog fills an edit box with recognized text, and
 * the send button copies that text to the clipboard and hands it to an SMS composer. onCreate must
 * run first, because it builds the dialog, registers two broadcast receivers and creates the
 * synthesizer that playAlarm later uses; onDestroy unregisters both receivers. Connectivity
 * broadcasts pass through mHandler on the main thread, which updates the status icon, the status
 * text and the netOK field. A custom alarm broadcast calls playAlarm, which shows the alarm title
 * and either speaks it or, when netOK is false, plays only bundled sounds.
 */
package com.zalmelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Main extends Activity implements View.OnClickListener,RecognizerDialogListener {
	private final static String TAG = "myself22";
	/**
	 * Static, so once any instance has finished onCreate it reads true for the rest of the
	 * process; this class never sets it back to false.
	 */
	public static boolean started=false;// 用于标示是否已完成初始化
	RecognizerDialog iatDialog;
	private EditText mResultText;
	private SharedPreferences mSharedPreferences;
	ImageView statusImageView;
	TextView statusTextView;
	private SynthesizerPlayer ttsplayer = null;//语音
	/**
	 * Written only by mHandler when a connectivity broadcast arrives, and read by playAlarm to
	 * choose speech or sound-only playback; until the first broadcast is handled it stays false.
	 */
	boolean netOK = false ;
	/**
	 * Registered in onCreate for the custom alarm action and unregistered in onDestroy; its
	 * onReceive calls playAlarm on this activity.
	 */
	private AlarmReceiver2 alarmReceiver2=new AlarmReceiver2();//对重试 定时后进行广播
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"[onCreate]"+savedInstanceState);
		setContentView(R.layout.demo);
		statusTextView=(TextView)findViewById(R.id.infoTextView);
		statusImageView=(ImageView)findViewById(R.id.statusImageView);
		// 初始化识别UI控件
		Button iatButton = (Button) findViewById(R.id.startSpeakButton);
		iatButton.setOnClickListener(this);
		iatButton.setText(R.string.text_iat);
		Button settingButton = (Button) findViewById(R.id.sendSmsButton);
		settingButton.setOnClickListener(this);
		settingButton.setText(R.string.text_send);
		mResultText = ((EditText) findViewById(R.id.txt_result));
		String []apps = getResources().getStringArray(R.array.app_ids);
		// The app id is picked once and stored, so later launches and initPlayer reuse it; for
		// example nextInt(100) giving 47 with three ids yields 47 % 3 = 2 and apps[2], and an
		// empty app_ids array would make the modulo throw ArithmeticException.
		String appid =Util.getPreferences(this, "appid");
		if(appid ==null ){
			Random r = new Random();
			int  n = Math.abs(r.nextInt(100));
			int index = n% apps.length;
			appid=apps[index];
			Util.setPreferences(this, "appid",appid);
		}
		// The recognizer receives its parameters as a single "appid=<id>" string.
		iatDialog = new RecognizerDialog(Main.this, "appid="+appid);
		// 设置监听
		iatDialog.setListener(this);

		// This package-named preferences file holds the engine, sample-rate and POI settings read
		// in onStart and showIatDialog; the run count lives in the separate "preferences" file.
		mSharedPreferences = getSharedPreferences(getPackageName(),	Activity.MODE_PRIVATE);

		String versionName="";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {

			e1.printStackTrace();
		}
		// The key includes the version name, so the count starts again after an upgrade; if the
		// package lookup fails, versionName stays empty and the key is plain "runCount".
		String varName="runCount"+versionName;
		SharedPreferences sp = getSharedPreferences("preferences",
				Activity.MODE_PRIVATE);// 根据版本号，取xml文件里的启动运行次数。
		String runCount = sp.getString(varName, "0");// 默认值为第一次运行
		if (runCount == null)
			runCount = "0";
		// The count is stored as a string and parsed here, so a stored "4" becomes 5, and a
		// non-numeric stored value would throw NumberFormatException out of onCreate.
		long runCountInt = new Long(runCount) + 1;

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(varName, runCountInt + "");
		editor.commit();
		Log.d(TAG,"[varName]"+varName+" [runCountInt]"+runCountInt);
		
		final Button more_button = (Button)findViewById(R.id.more_button);
		// From the fifth launch of the same version onward the button is made visible; before that
		// its visibility comes from the layout.
		if(runCountInt >=5 ){
			more_button.setVisibility(View.VISIBLE);
		}
		more_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent more_intent = new Intent(Main.this,MyAppsPage.class);
				// The base address travels as the "pref" extra; the empty bundle added next brings
				// no extras with it.
				more_intent.putExtra("pref", "http://203.0.113.1/");
				Bundle bundle = new Bundle();
				more_intent.putExtras(bundle);
				startActivity(more_intent);
			}});
		Button alarm_button =(Button)findViewById(R.id.alarm);
		alarm_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this,AlarmSetupActivity.class);
				// Request code 10 is the one onActivityResult checks before re-arming the alarm,
				// which is why the toast asks the user to press Back to finish setup.
				startActivityForResult(intent,10);
				Toast.makeText(Main.this, "设置完毕后,按返回键才生效!", Toast.LENGTH_LONG).show();
			}});
		IntentFilter mNetStatusFilter = new IntentFilter();
		mNetStatusFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//监听网络 
		// mNetStatusReceiver only posts a message, so all view updates happen in mHandler.
		this.registerReceiver(mNetStatusReceiver,mNetStatusFilter);
		
		IntentFilter mAlarmIntentFilter2 = new IntentFilter();
		mAlarmIntentFilter2.addAction("android.intent.action.MY_ISR_RECEIVER2");//重新进行闹钟定时 广播
		this.registerReceiver(alarmReceiver2,mAlarmIntentFilter2);
		
		// The synthesizer must exist before any alarm broadcast reaches playAlarm, which calls
		// ttsplayer directly.
		initPlayer();
		started=true;
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		String engine = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_engine),
				getString(R.string.preference_default_iat_engine));
		
		int engineIndex = 0;
		String [] engines = getResources().getStringArray(R.array.preference_entries_iat_engine);
		String [] engineValues = getResources().getStringArray(R.array.preference_values_iat_engine);
		for(int i =0;i<engineValues.length;i++){
			if(engineValues[i].equals(engine)){
				engineIndex=1;
				break;
			}
		}

	};
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// 退出时注销广播接收器
		try{
			unregisterReceiver(mNetStatusReceiver);
		}catch (Exception e){
			Log.d(TAG,"onDestroy"+e);
		}
		try{
			unregisterReceiver(alarmReceiver2);
		}catch (Exception e){
			Log.d(TAG,"onDestroy"+e);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 开始听写
		// 如何判断一次听写结束：OnResult isLast=true 或者 onError
		case R.id.startSpeakButton: {
			 showIatDialog();
			break;
		}
		// 短信发送
		case R.id.sendSmsButton: {
			try{
				String content = mResultText.getText().toString() ;
				// Empty text shows a toast, and the break leaves the switch without opening the
				// SMS composer.
				if(content.length()<=0){
					Toast.makeText(this, "内容为空,不能发送...", Toast.LENGTH_LONG).show();
					break;
				}
				ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(content);
				Toast.makeText(this, "说话内容已经复制到您手机粘贴板了，您可以粘贴到您需要的地方", Toast.LENGTH_LONG).show();
				// "smsto:" with no number lets the user choose the recipient, while the text is
				// passed as the sms_body extra and also placed on the clipboard.
				Uri uri = Uri.parse("smsto:");
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body",mResultText.getText().toString() );
				startActivity(intent);				
			}catch(Exception e){
				// Any exception while launching the composer, such as no matching activity, is
				// only printed.
				e.printStackTrace();
			}
		
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 听写对话框
	 */
	public void showIatDialog() {
		
		
		// 获取引擎类型
		String engineType = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine),getString(R.string.preference_default_iat_engine));
		// area stays null unless the POI engine is selected and the province differs from its
		// default; province "X" gives "area=X", and a non-default city "Y" is appended with no
		// separator, giving "area=XY".
		String area = null;
		// 使用poi引擎 必须传递区域信息 该poi功能仅对企业用户开放，
		// 如非企业用户传递此参数将出现无法识别的问题
		if("poi".equals(engineType)){
			String defaultProvince = getString(R.string.preference_default_poi_province); 
			String area_province = mSharedPreferences.getString(getString(R.string.preference_key_poi_province), defaultProvince);
			String defaultCity = getString(R.string.preference_default_poi_city); 
			String area_city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city), defaultCity);
	        if( !defaultProvince.equals( area_province ) ){
	            area = "area=" + area_province;
	            if( !defaultCity.equals( area_city ) )
	            	area += area_city;
	        }
		}		
		iatDialog.setEngine(engineType,area,null);
		// 设置参数
		String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate),
				getString(R.string.preference_default_iat_rate));
		// Any rate value other than these four leaves the dialog's sample rate as it was.
		if (rate.equals("rate8k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}
		// Cleared before showing, because onResults appends every batch of results to the existing
		// text.
		mResultText.setText(null);
		iatDialog.show();
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast){
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		mResultText.append(builder);
		mResultText.setSelection(mResultText.length());
	}

	 private BroadcastReceiver mNetStatusReceiver = new BroadcastReceiver(){
		    @Override
		    public void onReceive(Context context, Intent intent){
		    	// This local netOK is separate from the activity field; the field changes only
		    	// when mHandler processes the message, and a RuntimeException from the lookup
		    	// leaves the reported state as "0".
		    	boolean netOK = false;
		    	try{
			        ConnectivityManager cwjManager =(ConnectivityManager)
			            getSystemService(Context.CONNECTIVITY_SERVICE);
			        NetworkInfo networkInfo = cwjManager.getActiveNetworkInfo();
			        if(networkInfo !=null){
			        	netOK = cwjManager.getActiveNetworkInfo().isAvailable();
			        }
		    	}catch(RuntimeException re){
		    	}
		        Message message = new Message();
		        // What code 3 with a String "1" or "0" is the only message mHandler acts on; any
		        // other what value is ignored.
		        message.what=3;
		        if(netOK){
		        	message.obj ="1";
		        }else{
		        	message.obj = "0";
		        }
	        	mHandler.sendMessage(message);
		    }
		};
		/**
		 * 消息处理
		 */
		private Handler mHandler = new Handler() {
		  	
			@Override
			public void handleMessage(Message response) {
				int what = response.what;
				switch (what) {
				case 3:
					if(((String)response.obj).equals("1")){
						statusImageView.setImageResource(R.drawable.netok);
						statusTextView.setText("网络已打开");
						netOK = true;
					}else{
						statusImageView.setImageResource(R.drawable.neterror);
						statusTextView.setText("网络关闭");
						netOK = false;
					}
					break;
				default:
					break;
				}
			}

		};
		/**
		 * 退出对话框
		 */
		protected void dialog() {
			// Confirming finishes the activity and then kills the whole process; cancelling only
			// dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Main.this.finish();
								android.os.Process
										.killProcess(android.os.Process.myPid());
							} catch (Exception e) {
								e.printStackTrace();
							}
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
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// Only request 10 is handled, and resultCode is not checked, so returning from the
			// setup screen by Back or any other way calls Util.setAlarmTime.
			if (requestCode == 10) {
				Log.d(TAG, "after setup alarm ");
				Util.setAlarmTime(this,true);

		     }
		}
		 public void playAlarm(){
			 // The alarm text comes from the stored "alarmTitle", with a fixed reminder message
			 // used when none is stored.
			 String playContent = Util.getPreferences(this, "alarmTitle");
				if(playContent ==null ){
					playContent = "您有一个待办事宜,请处理。";
				}
				EditText editText=(EditText)findViewById(R.id.txt_result);
				editText.setText(playContent+"\n若要停止每天重复的此闹钟,请点击此界面上的语音提醒按钮重新设置");
				// With the network up, the get_time sound thread is started and the title is then
				// sent to the synthesizer; without it, only the bundled sounds are queued.
				if(netOK){
					myPlay(1,"");
					ttsplayer.playText(playContent, null, mSynthesizerPlayerListener);
				}else{
					myPlay(2,"");
				}
			 
		 }
		 /**
		  * Fills a PlaySoundThread's data map with key-to-raw-resource entries, one entry for type
		  * 1 and four for type 2, clears the static stopFlag, then starts the thread; the iterator
		  * block only logs the first entry's resource, and any exception is printed.
		  */
		 private void myPlay(int type,String number){
				try{
					PlaySoundThread myPlay=new PlaySoundThread(this,null,0);
					myPlay.data.clear();
					if(type ==1){
							myPlay.addData(new Integer(-1),R.raw.get_time);
					}else if(type==2){
						myPlay.addData(new Integer(-1),R.raw.get_time);
						myPlay.addData(new Integer(1),R.raw.alarm);
						myPlay.addData(new Integer(2),R.raw.alarm);
						myPlay.addData(new Integer(3),R.raw.alarm);
					}
					Set<Map.Entry<Integer, Integer>> set = myPlay.data.entrySet();
					Map.Entry<Integer, Integer> me;
					Iterator<Map.Entry<Integer, Integer>> i = set.iterator();
					Integer e,key;
					int music;
					if (i.hasNext()) {
						me = i.next();
						e = me.getValue();
						key =me.getKey();
						music = e;
						Log.d(TAG, "adding "+music+"..........................");
					}
					PlaySoundThread.stopFlag=false;
					myPlay.start();
					
					
			        }catch(Exception e){
			        e.printStackTrace();
				}	
		 }
		 

		 /**
		  * Cancels and drops any existing synthesizer before creating a new one, reusing the
		  * stored app id or picking and storing one the same way onCreate does.
		  */
		 public void initPlayer(){//初始化语音合成引擎
			 Log.d(TAG, "initPlayer 1 ");
			 if(ttsplayer != null ){
				 Log.d(TAG, "initPlayer 2 "+ttsplayer);
				 ttsplayer.cancel();
				 ttsplayer=null;
			 }
				if(ttsplayer==null){
					
					// 初始化语音合成对象
					String[] apps = getResources().getStringArray(R.array.app_ids);
					
					String appid = Util.getPreferences(this, "appid");
					if (appid == null) {

						Random r = new Random();
						int n = Math.abs(r.nextInt(100));
						int index = n % apps.length;
						appid = apps[index];
						Util.setPreferences(this, "appid", appid);
					}
					ttsplayer = SynthesizerPlayer.createSynthesizerPlayer(this, "appid="+appid);
					Log.d(TAG, "initPlayer 3 "+ttsplayer);
				}		 
		 }
		 /**
		  * Every callback is empty, so playback progress, pauses and synthesis errors cause no
		  * action.
		  */
		 SynthesizerPlayerListener mSynthesizerPlayerListener = new SynthesizerPlayerListener() {

			    @Override
			    public void onBufferPercent(int percent, int beginPos, int endPos) {
			    }

			    @Override
			    public void onPlayBegin() {
			    	
			    }

			    @Override
			    public void onPlayPaused() {

			    }

			    @Override
			    public void onPlayPercent(int percent, int beginPos, int endPos) {
			    }

			    @Override
			    public void onPlayResumed() {
			    }

			    @Override
			    public void onEnd(SpeechError arg0) {
			    }

			};
		/**
		 * Being an inner class, it needs this activity instance, which is why it is created as a
		 * field and registered dynamically rather than standing alone.
		 */
		public class AlarmReceiver2 extends BroadcastReceiver{//接受重新设置闹钟的广播
					@Override
					public void onReceive(Context context, Intent intent) {//收到广播后，执行的事件
						Main.this.playAlarm();
					}
					
				}
	
}
