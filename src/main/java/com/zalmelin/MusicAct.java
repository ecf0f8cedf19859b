/*
 * Runs a listening-and-speaking drill. It picks a random line from a raw text resource, shows it,
 * records the user's speech through a recognizer dialog, and scores the transcript against that
 * line. Scoring happens in onResults once the last result arrives: both texts go through
 * Util.toPinyin and are split on spaces, and the share of expected tokens found in the spoken text
 * becomes a score from 0 to 100. The score is shown, spoken back by queuing numbered audio clips
 * on a PlaySoundThread, and merged by recordScore into a top-ten list kept in preferences as
 * s1..s10 before ScoreActivity opens. nowStr ties the steps together: reChoose sets it, the
 * marquee shows it while recording, and scoring compares against it.
 */
package com.zalmelin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

// 听力练习与打分
public class MusicAct extends Activity implements RecognizerDialogListener,
		Serializable {

	// 菜单项常量定义
	private final static int SHOW_SCORE = 0;
	private final static int SHARE_MENU_MAIL = 1;
	private final static int FILTER_MENU = 2;
	private final static int FILTER_NO_MENU = 3;

	/**
	 * Holds ScoreItem entries sorted by the nested MyComparator. It is static, so its contents
	 * outlive a single activity instance. onCreate replaces it, recordScore adds to it, and the
	 * score menu clears and refills it.
	 */
	public static TreeSet treeSet;

	static String TAG = "myself";

	public static Location locationOK = null;

	public static HashMap<ContractItem, Integer> allContract = new HashMap<ContractItem, Integer>();

	public static boolean loadallContractOver = false;

	public String shiftInfo;

	/**
	 * Keys are line indexes as strings ("0", "1", ...) and values are the decoded lines. reChoose
	 * fills it only while it is empty.
	 */
	HashMap testContent = new HashMap();//存放听力练习内容

	int nowLineNumber = 0;//听力随机练习内容序号

	String nowStr = "";//当前练习的字符串

	QueryInfoListAdapter queryListAdapter;

	EditText content;

	RecognizerDialog iatDialog;

	private SharedPreferences mSharedPreferences;

	ProgressBar progressBar;

	ListView queryListView;

	AlwaysMarqueeTextView autoScrollTextView;

	PlaySoundThread play;

	String province = "";

	String count = "";

	public TreeMap<ContractItem, Integer> okInfoMap = new TreeMap<ContractItem, Integer>();

	public HashMap<ContractItem, Integer> okInfoMapFilter = new HashMap<ContractItem, Integer>();

	/**
	 * For what == 1 it hides the progress bar and shows the TreeMap in msg.obj through a new
	 * QueryInfoListAdapter. Other codes are ignored, and any exception, such as a wrong obj type,
	 * is swallowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				switch (msg.what) {
				// 填充查询结果
				case 1:
					progressBar.setVisibility(View.GONE);
					okInfoMap = (TreeMap<ContractItem, Integer>) msg.obj;
					queryListAdapter = new QueryInfoListAdapter(MusicAct.this,
							okInfoMap);
					queryListView.setAdapter(queryListAdapter);
					break;
				}
			} catch (Exception e) {

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_act);

		// Inside this class the name MyComparator resolves to the nested score comparator, not the
		// package-level one that orders ContractItem by sortId.
		treeSet = new TreeSet(new MyComparator());//分数存储临时集合赋初值

		//监听ID为speak_btn的按钮，弹出语音输入
		Button speakButton = (Button) this.findViewById(R.id.speak_btn);
		speakButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (play != null)
					PlaySoundThread.stopFlag = true;
				PlaySoundThread.stopFlag = true;
				showIatDialog();
			}
		});

		//监听ID为Button0_CHOOSE的按钮，换一句
		Button reChooseButton = (Button) this.findViewById(R.id.Button0_CHOOSE);
		reChooseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (play != null)
					PlaySoundThread.stopFlag = true;
				reChoose();
			}
		});

		content = (EditText) findViewById(R.id.content_str);//听写出的字符串显示的输入框
		content.addTextChangedListener(textWatcher);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		queryListView = (ListView) findViewById(R.id.stationList);

		// 使用RecognizerDialog对象，直接弹出Android风格的语音输入界面；
		String[] apps = this.getResources().getStringArray(R.array.app_ids);
		String appid = Util.getPreferences(MusicAct.this, "appid");
		// The app id is chosen once and stored, so later launches reuse it. n lies in 0..99 and n
		// % apps.length picks the entry; for example, n = 47 with 3 ids gives index 2.
		if (appid == null) {
			Random rnd = new Random();
			int n = Math.abs(rnd.nextInt(100));
			int index = n % apps.length;
			appid = apps[index];
			Util.setPreferences(MusicAct.this, "appid", appid);
		}
		// The recognizer is built with an "appid=<id>" string, and this activity receives its
		// onResults and onEnd callbacks.
		iatDialog = new RecognizerDialog(this, "" + "appid=" + appid);
		iatDialog.setListener(this);

		mSharedPreferences = getSharedPreferences(getPackageName(),
				MODE_PRIVATE);

		hideIM(content);

		// Picks the first practice line so that nowStr is set before any recording can be scored.
		reChoose(); //进行随机重选

		autoScrollTextView = (AlwaysMarqueeTextView) findViewById(R.id.myMarquee);
		autoScrollTextView.init(this.getWindowManager());
		autoScrollTextView.setColor(0xFFFF861A);
	}

	/***
	 * 函数名：hideIM
	 * 功能：隐藏输入法
	 * 参数说明：edt 取窗口标识的控件
	 * 返回值：无
	 */
	private void hideIM(View edt) {
		try {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			// A view that is not yet attached to a window has no token, and in that case nothing
			// is hidden. Failures are logged rather than thrown.
			if (windowToken != null)//发现窗口不为空时
				im.hideSoftInputFromWindow(windowToken, 0);
		} catch (Exception e) {//捕捉异常，记录错误
			Log.e("HideInputMethod", "failed:" + e.getMessage());
		}
	}

	/***
	 * 函数名：onStart
	 * 功能：读取引擎配置，查找当前引擎
	 * 返回值：无
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String engine = "sms";
		Resources res = getResources();
		res.getStringArray(R.array.preference_entries_iat_engine);
		String[] engineValues = res
				.getStringArray(R.array.preference_values_iat_engine);
		for (int i = 0; i < engineValues.length; i++) {
			if (engineValues[i].equals(engine)) {
				break;
			}
		}
	}

	// 随机选取一句练习内容
	public void reChoose() {
		EditText contentTest = (EditText) findViewById(R.id.EditTest);
		InputStream bis;
		try {
			bis = getResources().openRawResource(R.raw.lesson1);//随机听力练习材料
			// The resource is split into lines only while testContent is empty, so later calls
			// just pick again from the stored lines.
			if (testContent.size() == 0) {
				StringBuffer bf = new StringBuffer();
				byte[] b = new byte[5120];
				int ch, i = 0, m = 0;
				// Reads byte by byte. A line ends at byte 10 (LF) or once 5111 bytes have
				// accumulated, and each piece, including its LF, is decoded as GBK and stored
				// under the next key.
				while ((ch = bis.read()) != -1) {
					b[i++] = (byte) ch;
					if (((byte) ch) != 10) {
						if (i <= 5110)
							continue;
					}

					String s = new String(b, 0, i, "gbk");

					testContent.put("" + m, s);

					m++;
					i = 0;
					b = new byte[5120];
				}
				if (i > 0)//最后一行没有换行符
					testContent.put("" + m, new String(b, 0, i, "gbk"));
			}
			bis.close();
			if (testContent.size() > 0) {
				Random rnd = new Random();
				// nextInt(size) yields 0..size-1, which matches the keys written above. CR and LF
				// are stripped so that both the display and the scoring see only the sentence
				// itself.
				int rndInt = rnd.nextInt(testContent.size());
				nowStr = (String) testContent.get("" + rndInt);
				nowStr = nowStr.replace("\r", "");
				nowStr = nowStr.replace("\n", "");
				contentTest.setText(nowStr);
				nowLineNumber++;
				if (nowLineNumber >= testContent.size())
					nowLineNumber = 0;

			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	// 启动滚动条
	public void startScroll() {
		autoScrollTextView.setText(nowStr);
		autoScrollTextView.init(this.getWindowManager());// 重新设置
		autoScrollTextView.startScroll();// 开始滚动
	}

	//停止滚动条
	public void stopScroll() {
		autoScrollTextView.stopScroll();
	}

	//显示对话框进行语音输入
	public void showIatDialog() {
		// 获取引擎类型
		String engine = "sms";
		String area = null;
		// The engine is fixed to "sms" with no area; only the sample rate comes from preferences.
		iatDialog.setEngine(engine, area, null);

		// 采样频率
		String rate = mSharedPreferences.getString(
				getString(R.string.preference_key_iat_rate),
				getString(R.string.preference_default_iat_rate));
		// Any value other than the four listed leaves the dialog's current sample rate unchanged.
		if (rate.equals("rate8k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
		} else if (rate.equals("rate11k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
		} else if (rate.equals("rate16k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		} else if (rate.equals("rate22k")) {
			iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
		}
		// onResults appends to content, so it must be emptied here or the previous transcript
		// would be scored along with the new one. This clear also fires textWatcher.
		content.setText("");
		// Cancelling the dialog stops the marquee that is started just below.
		iatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopScroll();
			}
		});

		// 所显示的滚动标签
		startScroll();
		iatDialog.show();
	}

	/**
	 * The marquee stops in every case. On error, the description is shown in a long toast and the
	 * dialog is cancelled.
	 */
	public void onEnd(SpeechError error) {
		stopScroll();
		if (error != null) {
			Toast.makeText(this, "失败：" + error.getErrorDesc(), Toast.LENGTH_LONG).show();
			iatDialog.cancel();
		}
	}

	/**
	 * Partial results are appended to content as they arrive. Scoring runs only on the call where
	 * isLast is true, and it uses the whole accumulated text.
	 */
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		// 在听写的过程中也没有打分的
		content.append(builder);
		if (isLast) {

			//在最后的时候打分
			String text = content.getText().toString();
			String userText = Util.toPinyin(text);//语音输入的多音字，转换成拼音，然后去对应听力的文字拼音配对，计算得分
			String str = Util.toPinyin(nowStr);//对应度过的听力材料文字转换成拼音

			if (userText != null && str != null) {

				//对相应的文字拼音进行数组切割，按照拼音的空格进行切分
				String[]userArray=userText.split(" ");
				String[]strArray=str.split(" ");
				int j=0;

				//分数计算，对应关系，如果说这个听写出来的拼音在听力的拼音中存在的话，那么听写相应分数++
				for(int k=0;k<strArray.length;k++){
					if(k==0||k==strArray.length-1){
						if((" "+userText+" ").indexOf(" "+strArray[k]+" ")>=0){
							j++;
						}
					}else{
						if((" "+userText+" ").indexOf(" "+strArray[k]+" ")>=0){
							j++;

						}
					}
				}

				//分数计算，分数=对比上的拼音个数/听力拼音总数（全部对比上则是100分）
				int n=strArray.length;
				// j / n * 100 is truncated to an int. For example, with 3 expected tokens and 2
				// matched, 2/3*100 = 66.67 gives 66.
				int result=(int)(new Double(j)/new Double(n)*100);
				if(result>=100)result=100;

				// 记录得分页面显示初始化
				TextView scoreTextView = (TextView) findViewById(R.id.score);
				scoreTextView.setText("得分:" + result);

				//语音播报，各种得分语句之间的播报
				play = new PlaySoundThread(this, null, 0);
				play.addData(0, R.raw.score_is);

				// For 66, firstInt = 6 and secondInt = 6, which queues n60 then n6. For 100,
				// firstInt is 10, giving n100 and no units clip. For 0, only n0 is queued.
				int firstInt=result/10;
				int secondInt=result%10;
				if (firstInt > 0) {
					switch (firstInt) {
					case 1:
						play.addData(1, R.raw.n10);
						break;
					case 2:
						play.addData(1, R.raw.n20);
						break;
					case 3:
						play.addData(1, R.raw.n30);
						break;
					case 4:
						play.addData(1, R.raw.n40);
						break;
					case 5:
						play.addData(1, R.raw.n50);
						break;
					case 6:
						play.addData(1, R.raw.n60);
						break;
					case 7:
						play.addData(1, R.raw.n70);
						break;
					case 8:
						play.addData(1, R.raw.n80);
						break;
					case 9:
						play.addData(1, R.raw.n90);
						break;
					case 10:
						play.addData(1, R.raw.n100);
						break;
					}
				}
				switch (secondInt) {
				case 0:
					// A zero units digit is voiced only when the tens digit is also zero, so 0 is
					// spoken as n0 but 40 as n40 alone.
					if(firstInt==0)play.addData(2, R.raw.n0);
					break;
				case 1:
					play.addData(2, R.raw.n1);
					break;
				case 2:
					play.addData(2, R.raw.n2);
					break;
				case 3:
					play.addData(2, R.raw.n3);
					break;
				case 4:
					play.addData(2, R.raw.n4);
					break;
				case 5:
					play.addData(2, R.raw.n5);
					break;
				case 6:
					play.addData(2, R.raw.n6);
					break;
				case 7:
					play.addData(2, R.raw.n7);
					break;
				case 8:
					play.addData(2, R.raw.n8);
					break;
				case 9:
					play.addData(2, R.raw.n9);
					break;
				}	
				play.addData(3, R.raw.score);

				// The test is strictly above 80, so a score of exactly 80 gets the no clip.
				if (result > 80) {
					play.addData(4, R.raw.yes);
				}else{
					play.addData(4, R.raw.no);
				}
				play.start();	

				//进行分数记录
				recordScore(result);
			}
		}
	}

	/*
	 * 参数说明：score 本次得分
	 * 功能：进行分数记录，通过preference读取已有得分，与本次得分一起排序，保存前十名并显示排行
	 * 返回值：无
	 */
	public void recordScore(int score) {
		// Each slot s1..s10 holds "datetime,score". An empty slot becomes a placeholder with an
		// empty datetime and score 0, and placeholders compare equal, so the set keeps one of
		// them. treeSet is not cleared here, so any entry equal in score and datetime to one
		// already present is dropped.
		for (int k = 1; k < 11; k++) {
			String s1 = Util.getPreferences(this, "s" + k);//读取preference中已存储的得分
			ScoreItem scoreItem = new ScoreItem();
			if (s1 != null) {
				String[] date1 = s1.split(",");
				scoreItem.datetime = date1[0];
				scoreItem.score = new Integer(date1[1]);
			} else {
				scoreItem.datetime = "";
				scoreItem.score = 0;
			}
			treeSet.add(scoreItem);//将得分传入本地工作集合
		}
		ScoreItem scoreItem = new ScoreItem();//声明一个得分实体
		scoreItem.datetime = Util.GetCurDatetime();//将相应的时间向其注入
		scoreItem.score = score;//相应得分进入
		treeSet.add(scoreItem);

		//将本地的分数集合存入到preference中
		Iterator i = treeSet.iterator();
		int count = 0;
		while (i.hasNext()) {
			ScoreItem me = (ScoreItem) i.next();
			count++;
			Util.setPreferences(this, "s" + count, me.datetime + "," + me.score);
			if (count >= 10)
				break;
		}

		Intent scoreLog = new Intent(MusicAct.this, ScoreActivity.class);
		startActivity(scoreLog);
	}

	// 按分数降序排序
	public class MyComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			ScoreItem item1 = (ScoreItem) o1;
			ScoreItem item2 = (ScoreItem) o2;
			int score1 = item1.score;
			int score2 = item2.score;
			// 同分时早的记录在前,同分的记录都保留
			return (score1 < score2 ? 1 : (score1 == score2 ? item1.datetime.compareTo(item2.datetime) : -1));
		}
	}

	/**********************************************************************
	 * 得分记录查询 BEGIN
	 **********************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SHOW_SCORE, 0, "分数排行榜");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case SHOW_SCORE:
			try {
				// Rebuilds treeSet from s1..s10 before opening ScoreActivity; unlike recordScore,
				// empty slots are not added. A slot without a comma throws, the exception is
				// caught, and no screen opens.
				treeSet.clear();
				for (int k = 1; k < 11; k++) {
					String s1 = Util.getPreferences(this, "s" + k);
					ScoreItem scoreItem = new ScoreItem();
					if (s1 != null) {
						String[] date1 = s1.split(",");
						scoreItem.datetime = date1[0];
						scoreItem.score = new Integer(date1[1]);
						treeSet.add(scoreItem);
					} else {
						scoreItem.datetime = "";
						scoreItem.score = 0;
					}
				}
				Intent scoreLog = new Intent(MusicAct.this,
						ScoreActivity.class);
				startActivity(scoreLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Returns true for every item, including items other than SHOW_SCORE.
		return true;
	}

	/**********************************************************************
		 * 得分记录查询 END
		 **********************************************************************/

	/*************************************** 听写过程中text改变后的处理START****************************************/
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "afterTextChanged--------------->");
			// Every change to content empties okInfoMap, including the clear in showIatDialog and
			// each append from onResults.
			okInfoMap.clear();
			String in = content.getText().toString();

			if (in == null || in.length() == 0) {

			} else {

			}
		}

	};

	/*************************************** 听写过程中text改变后的处理END****************************************/
}
