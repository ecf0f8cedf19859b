/*
 * Main tab screen that hosts three child activities and works out the user's city and weather area
 * code. On start it restores the cached city and code from preferences and starts LoadDataThread
 * to read the area table. That thread posts message 10, and the handler on the main thread then
 * requests the city by IP. The reply comes back as message 6 and is cut down to a bare city name,
 * mapped through areas to a code, and saved. The results live in static fields shared with the
 * rest of the app. A watcher thread also sets PlaySoundThread.stopFlag whenever the app leaves the
 * foreground.
 */
package com.zalmelin;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FrameTab extends TabActivity {
	// 退出菜单id
	private static final int EXIT_MENU = Menu.FIRST;
	// 应用商店菜单id
	private static final int HIAPK_MENU = Menu.FIRST + 4;
	// 按IP获取的所在城市
	public static String cityByIp = "";
	// 天气最后获取的当前区域代码
	public static String areacode = "";
	// 全国地区设置
	public static HashMap<String, String> areas = new HashMap<String, String>();
	// 接口地址
	public static String pref = "http://203.0.113.10/";
	// 日志标记
	public static String TAG = "myself";
	// 用于判断程序是否在前台
	private ActivityManager activityManager;
	private String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before the tabs add content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加载各种设置
		new LoadDataThread().start();

		// 取缓存里保存的城市
		String oldCityValue = Util.getPreferences(this, "oldCity");
		// When no city is cached, cityByIp keeps whatever static value it already holds in this
		// process.
		if (oldCityValue != null) {
			cityByIp = oldCityValue;
			Util.debug("cityByIp ok: " + cityByIp);
		} else {
			Util.debug("cityByIp is  null: ");
		}

		// 取缓存里保存的区域代码
		String oldAreacode = Util.getPreferences(this, "areacode");
		if (oldAreacode != null) {
			areacode = oldAreacode;
			Util.debug("oldAreacode ok: " + oldAreacode);
		} else {
			Util.debug("oldAreacode is  null: ");
		}

		try {
			TabHost tabHost = getTabHost();
			Intent it;
			TabHost.TabSpec spec;
			Resources res = getResources();
			String str = "";
			SpannableStringBuilder style;

			str = "嘴巴写短信";
			style = FontSizeColor.getFontSizeColor(str, 0, 5, 14, 0xFFFF6600, 0);
			it = new Intent();
			it.setClass(this, Main.class);
			spec = tabHost.newTabSpec(str);
			spec.setIndicator(style, res.getDrawable(R.drawable.icon_iat_demo));
			spec.setContent(it);
			tabHost.addTab(spec);

			// Do the same for the other tabs
			// 智能聊天机器人
			str = "语音机器人";
			style = FontSizeColor.getFontSizeColor(str, 0, 5, 14, 0xFFFF6600, 0);
			it = new Intent();
			it.setClass(this, Robot.class);
			spec = tabHost.newTabSpec(str);
			spec.setIndicator(style, res.getDrawable(R.drawable.icon_isr_demo));
			spec.setContent(it);
			tabHost.addTab(spec);

			str = "测普通话";
			// This label has four characters, so the span ends at 4 rather than 5.
			style = FontSizeColor.getFontSizeColor(str, 0, 4, 14, 0xFFFF6600, 0);
			it = new Intent();
			it.setClass(this, MusicAct.class);
			spec = tabHost.newTabSpec(str);
			spec.setIndicator(style, res.getDrawable(R.drawable.icon_tts_demo));
			spec.setContent(it);
			tabHost.addTab(spec);

			Util.debug("onCreate ");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		// 桌面快捷图标,只生成一次
		if (!isShortcutInstalled(getString(R.string.app_name))) {
			createShortCut();
			Util.setPreferences(FrameTab.this, "isShortcutInstalled", "ok");
		}

		// 定时检查程序是否在前台
		activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		packageName = this.getPackageName();
		// The loop ends once this screen is destroyed and never clears stopFlag. It only sets it,
		// every 1.5 s, while the app is in the background.
		new Thread() {
			public void run() {
				try {
					while (!isDestroyed()) {
						Thread.sleep(1500);
						if (!isAppOnForeground()) {
							// 一旦失去焦点，停止再次播放
							PlaySoundThread.stopFlag = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 程序是否在前台运行
	 *
	 * @return
	 */
	private boolean isAppOnForeground() {
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			// A null process list is treated as being in the background.
			return false;
		}
		// Only a process named exactly as this package and marked foreground importance counts.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { return true; }
		}
		return false;
	}

	public void createShortCut() {
		try {
			Intent shortcutintent = new Intent();
			shortcutintent.setClass(this, FrameTab.class);
			shortcutintent.setAction(Intent.ACTION_MAIN);
			shortcutintent.addCategory(Intent.CATEGORY_LAUNCHER);
			Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// duplicate=false asks the launcher not to add a second identical shortcut.
			intent.putExtra("duplicate", false);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isShortcutInstalled(String appName) {
		String oldValue = Util.getPreferences(FrameTab.this, "isShortcutInstalled");
		if (oldValue != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, EXIT_MENU, 0, "退出程序");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case EXIT_MENU:
				// System.exit ends the process at once, without the back-key confirmation.
				System.exit(0);
				break;
			case HIAPK_MENU:
				String downUrlStrHiApk = "http://m.sc.hiapk.com/himarket?srcCode=80031&clientType=81002";
				Uri uriDownHiapk = Uri.parse(downUrlStrHiApk);
				Intent downIntentHiapk = new Intent(Intent.ACTION_VIEW, uriDownHiapk);
				startActivity(downIntentHiapk);
				break;
		}
		return true;
	}

	// 加载用户数据
	public class LoadDataThread extends Thread {
		public void run() {
			try {
				// 加载全国地区代码
				InputStream bis = getResources().openRawResource(R.raw.area);
				// The area table is decoded as GBK. Each line is split on commas, with the first
				// field as the key (the city name looked up later) and the second as the code.
				// Shorter lines are skipped, and a repeated name keeps its last code.
				InputStreamReader inputStreamReader = new InputStreamReader(bis, "gbk");
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line;
				try {
					while ((line = reader.readLine()) != null) {
						String[] lineArray = line.split(",");
						if (lineArray != null && lineArray.length >= 2) {
							areas.put(lineArray[0], lineArray[1]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				bis.close();
				// 计算当前归属地
				Message message = new Message();
				// Message 10 is posted only after the whole table is read, so the IP lookup it
				// triggers sees a complete areas map.
				message.what = 10;
				message.obj = "";
				mHandler.sendMessage(message);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	// 根据ip地址获取城市
	public String getCityByIp() {
		try {
			// 计算最合适的位置
			String posturl = pref + "/weather/getCity.jsp";
			// 发送数据
			Version.SendDataThread2 thread2 = new Version.SendDataThread2(posturl, "GET", null, mHandler, 6);
			thread2.start();
		} catch (Exception e) {
			;
		}
		return "";
	}

	// 处理返回数据
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 6:
						// 按IP查询返回的地址
						String cityName = (String) msg.obj;
						// A reply equal to "-100" is ignored, leaving the cached city in place.
						if (!cityName.equals("-100")) {
							Util.debug("ok ok " + cityName);
							try {
								if (cityName.indexOf("上海") >= 0 || cityName.indexOf("北京") >= 0 || cityName.indexOf("重庆") >= 0 || cityName.indexOf("天津") >= 0) {
									// Example: "北京市" gives substring(0,2), which is "北京".
									cityByIp = cityName.substring(0, 2);
								} else if (cityName.indexOf("西藏") >= 0 || cityName.indexOf("宁夏") >= 0 || cityName.indexOf("内蒙古") >= 0 || cityName.indexOf("广西") >= 0
										|| cityName.indexOf("新疆") >= 0) {
									// Skips the two- or three-character region prefix and stops at
									// 市. For example, "内蒙古呼和浩特市" has start 3 and 市 at index 7,
									// giving "呼和浩特".
									int start = 2;
									// 内蒙古特殊
									if (cityName.indexOf("内蒙古") >= 0) {
										start = 3;
									}
									int end = cityName.indexOf("市");
									cityByIp = cityName.substring(start, end);
								} else {
									// Example: in "江苏省南京市", 省 is at 2 and 市 at 5, giving "南京".
									// Without 省 the start is -1+1=0. Without 市 or 州 the substring
									// throws, which is caught and logged below with the city left
									// unchanged.
									int start = cityName.indexOf("省");
									// 市
									int end = cityName.indexOf("市");
									// 没有“市”时取“州”
									if (end < 0) {
										end = cityName.indexOf("州");
									}
									if (end < 0) {
										end = cityName.indexOf("州");
									}
									cityByIp = cityName.substring(start + 1, end);
								}
								// Only names of two or more characters are saved. The area code
								// changes only when the table has that name.
								if (cityByIp.length() > 1) {
									Util.setPreferences(FrameTab.this, "oldCity", cityByIp);
									String tempAreaCode = areas.get(cityByIp);
									if (tempAreaCode != null) {
										areacode = tempAreaCode;
										Util.setPreferences(FrameTab.this, "areacode", areacode);
									}
								}
								Util.debug("cityByIp ok: " + cityByIp);
							} catch (Exception e) {
								Util.debug(e + " " + cityName);
							}
						}
						break;
					case 10:
						// 计算当前归属
						getCityByIp();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false here, and back only opens the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
		}
		return false;
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					FrameTab.this.finish();
					// Killing the process after finish also stops the background loops, such as
					// the foreground watcher.
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
