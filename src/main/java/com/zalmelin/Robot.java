/*
 * Runs a voice-command screen. A button opens the recognizer dialog. Recognized text builds up in
 * said until the last result arrives, is matched against the command array and run, and each
 * exchange is added to RobotListAdapter's static map. Contact lookups run on Contract threads that
 * post a TreeMap back to mHandler, which passes it to callOrSms. For a text message, waitSms is
 * set so the next final result becomes the message body rather than a command. The recognizer and
 * synthesizer app id is picked at random once and then kept in preferences.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;

/**
 * 语音机器人:听懂HelpPage里的十条语音指令,对话显示在列表里
 */
public class Robot extends Activity implements RecognizerDialogListener {
	private final static String TAG = "myself22";
	RecognizerDialog iatDialog;
	private SynthesizerPlayer ttsplayer = null;// 语音
	private SharedPreferences mSharedPreferences;
	ListView listView;
	RobotListAdapter adapter;
	// 语音指令,顺序同帮助页面
	String[] commands;
	// 识别出的文字
	StringBuilder said = new StringBuilder();
	// 按姓名查询联系人
	Contract contract;
	// 找到联系人后: 0打电话 1发短信
	int contractAction = 0;
	// 等待说出短信内容
	boolean waitSms = false;
	String smsNumber = "";

	/**
	 * Only a name-query result is acted on here, and callOrSms relies on contract and
	 * contractAction, which doCommand set before starting that query.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 歌曲清单加载完毕
				Util.debug("" + msg.obj);
				break;
			case 1:// 通讯录加载完毕时是字符串,按姓名查询时是TreeMap
				if (msg.obj instanceof TreeMap) {
					callOrSms((TreeMap<ContractItem, Integer>) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.robot);
		commands = getResources().getStringArray(R.array.commands);
		listView = (ListView) findViewById(R.id.stationList);
		// The conversation lives in a static map, so it is cleared here or a new screen would show
		// the previous dialogue.
		RobotListAdapter.infoMap.clear();
		adapter = new RobotListAdapter(this);
		listView.setAdapter(adapter);

		String[] apps = getResources().getStringArray(R.array.app_ids);
		String appid = Util.getPreferences(this, "appid");
		if (appid == null) {
			// n is 0 to 99, and the modulo picks an id: with 3 ids, n = 47 gives index 2. It is
			// saved so later runs reuse the same id.
			int n = Math.abs(new Random().nextInt(100));
			appid = apps[n % apps.length];
			Util.setPreferences(this, "appid", appid);
		}
		iatDialog = new RecognizerDialog(this, "appid=" + appid);
		iatDialog.setListener(this);
		ttsplayer = SynthesizerPlayer.createSynthesizerPlayer(this, "appid=" + appid);
		mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		((Button) findViewById(R.id.start_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 开始说话总是一条新指令,没说完的短信作罢
				waitSms = false;
				showIatDialog();
			}
		});
		((Button) findViewById(R.id.stop_music_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops playback through PlaySoundThread's static flag and cancels any speech in
				// progress.
				PlaySoundThread.stopFlag = true;
				ttsplayer.cancel();
			}
		});
		((Button) findViewById(R.id.help_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Robot.this, HelpPage.class));
			}
		});
		((Button) findViewById(R.id.main_menu_button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Robot.this, SongMenuActivity.class));
			}
		});

		// 加载通讯录和手机里的歌曲
		new Contract(this, mHandler, "all").start();
		// The max song count string resource is parsed into an Integer, so a non-numeric value
		// throws NumberFormatException here.
		new LocalSong(this, mHandler, new Integer(getString(R.string.max_song_count))).start();
	}

	// 听写对话框
	public void showIatDialog() {
		iatDialog.setEngine("sms", null, null);
		String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate),
				getString(R.string.preference_default_iat_rate));
		iatDialog.setSampleRate(SpeechConfig.RATE.valueOf(rate));
		iatDialog.show();
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		// Partial results arrive in batches and build up across calls. Only the isLast call acts,
		// after which said is emptied for the next utterance.
		for (RecognizerResult recognizerResult : results) {
			said.append(recognizerResult.text);
		}
		if (isLast) {
			// Full-width periods and commas are dropped so that punctuation does not end up inside
			// a spoken name or song name taken as arg.
			String words = said.toString().replace("。", "").replace("，", "");
			said.setLength(0);
			addInfo("1", words);
			// Set by callOrSms, so this final result is the message body for smsNumber and is not
			// parsed as a command.
			if (waitSms) {
				// 说的是短信内容
				waitSms = false;
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsNumber));
				intent.putExtra("sms_body", words);
				startActivity(intent);
			} else {
				doCommand(words);
			}
		}
	}

	// 执行第一条说中的指令
	public void doCommand(String words) {
		// The first command in array order found anywhere in the words wins, so an earlier command
		// hides a later one said in the same sentence.
		int index = -1;
		for (int k = 0; k < commands.length; k++) {
			if (words.indexOf(commands[k]) >= 0) {
				index = k;
				break;
			}
		}
		// 指令后面的内容,如姓名、歌名
		String arg = index < 0 ? "" : words.substring(words.indexOf(commands[index]) + commands[index].length());
		Intent intent;
		switch (index) {
		case 0:// 打电话给
		case 1:// 发短信给
			// Remembered because callOrSms runs later, through mHandler, and must know whether to
			// call or to text.
			contractAction = index;
			contract = new Contract(this, mHandler, arg);
			contract.start();
			break;
		case 2:// 打开QQ
			intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
			if (intent == null) {
				answer("您的手机没有安装QQ");
			} else {
				startActivity(intent);
			}
			break;
		case 3:// 笑话
			String joke = getJoke();
			answer(joke);
			// The joke is both shown in the list and spoken.
			ttsplayer.playText(joke, null, null);
			break;
		case 4:// 上网搜索
			playSound(R.raw.please_speak_search);
			startActivity(new Intent(this, WebSongAct.class));
			break;
		case 5:// 播放歌曲
			String url = LocalSong.getUrlByName(arg);
			// An empty url is taken to mean the phone has no song by that name.
			if (url.length() == 0) {
				answer("您的手机里没有歌曲" + arg);
			} else {
				answer("播放歌曲" + arg);
				PlaySoundThread play = new PlaySoundThread(this, null, 0);
				play.setLocalMusic(url);
				play.start();
			}
			break;
		case 6:// 照相机
			startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
			break;
		case 7:// 天气
			// areacode is FrameTab's static field, and no weather page can be built while it is
			// still empty.
			if (FrameTab.areacode.length() == 0) {
				answer("还不知道您所在城市的天气");
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.weather.com.cn/weather/" + FrameTab.areacode + ".shtml")));
			}
			break;
		case 8:// 话费
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086"));
			intent.putExtra("sms_body", "CXHF");
			startActivity(intent);
			break;
		case 9:// 退出
			((FrameTab) getParent()).dialog();
			break;
		default:
			playSound(R.raw.sorry_not_know);
			answer("对不起,我没听懂您的话");
			break;
		}
	}

	// 匹配度最高的联系人:打电话或等待说出短信内容
	void callOrSms(TreeMap<ContractItem, Integer> result) {
		if (result.size() == 0) {
			answer("通讯录里没有找到这个人");
			return;
		}
		// The TreeMap's first key is taken as the best match, so ContractItem's ordering decides
		// which contact wins.
		ContractItem item = result.firstKey();
		String number = contract.getNumberByName(item.name);
		if (contractAction == 0) {
			answer("打电话给" + item.name);
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		} else {
			answer("请说出发给" + item.name + "的短信内容");
			smsNumber = number;
			// Makes onResults treat the next final result as the message body. The start button
			// clears it if the user starts over.
			waitSms = true;
			playSound(R.raw.please_speak_sms);
			showIatDialog();
		}
	}

	// 机器人的回答
	void answer(String text) {
		addInfo("0", text);
	}

	// 对话加入列表,1是用户说的,0是机器人的回答
	void addInfo(String tag, String text) {
		// Keys are the current size as a string, so entries are numbered 0, 1, 2 in order. Each
		// value is the tag, then @@, then the text.
		RobotListAdapter.infoMap.put("" + RobotListAdapter.infoMap.size(), tag + "@@" + text);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest entry.
		listView.setSelection(adapter.getCount() - 1);
	}

	void playSound(int sound) {
		PlaySoundThread play = new PlaySoundThread(this, null, 0);
		play.addData(0, sound);
		play.start();
	}

	// 随机一个笑话
	String getJoke() {
		ArrayList<String> jokes = new ArrayList<String>();
		try {
			// The joke file is read as GBK, one joke per non-empty line. On a read error, the
			// jokes read so far are kept.
			BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.joke), "gbk"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					jokes.add(line);
				}
			}
			reader.close();
		} catch (Exception e) {
			Util.debug(TAG + " joke:" + e);
		}
		return jokes.get(new Random().nextInt(jokes.size()));
	}
}
