/*
 * Exercises the voice robot tab: each test speaks a command through Host and checks the activity
 * started, the sound played, or the last line of the dialogue list. The Phone provider answers
 * both contact and media-store queries with fixed rows, and the media hook records every data
 * source played. startRobot waits until contacts and songs are loaded and an area code has been
 * stored, then clears the area code so each test starts without a known city. Dialogue lines carry
 * a number that grows with the exchange: one command ends on a line numbered 2, the second on 4.
 */
package com.zalmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;


import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import appserver.AppServer;

/** Jobs 11 to 13: the voice robot's commands, its help and its song list, with the phone's contacts and songs. */
@RunWith(RobolectricTestRunner.class)
public class RobotTest {
	/**
	 * A fresh temp file each test; it is the path of the first song row.
	 */
	static File song;
	/**
	 * Every song cursor handed out, so the song-list test can check that all of them were closed.
	 */
	static ArrayList<Cursor> songCursors = new ArrayList<Cursor>();
	AppServer server;
	FrameTab frame;
	Robot robot;
	/**
	 * Data sources the media player was asked about, in order; assertPlayed and the song test
	 * search it.
	 */
	ArrayList<DataSource> played = new ArrayList<DataSource>();

	/** The phone's contacts and media store, as the host gives them. */
	public static class Phone extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Four rows: the second row of 月亮代表我的心 repeats the title with another path, and only
			// the first row points at a real file.
			if (uri.getAuthority().equals("media")) {
				MatrixCursor songs = new MatrixCursor(new String[] { "title", "_data" });
				songs.addRow(new Object[] { "月亮代表我的心", song.getPath() });
				songs.addRow(new Object[] { "abc", "/sdcard/abc.mp3" });
				songs.addRow(new Object[] { "月亮代表我的心", "/sdcard/again.mp3" });
				songs.addRow(new Object[] { "童年", "/sdcard/tongnian.mp3" });
				songCursors.add(songs);
				return songs;
			}
			// Phone numbers are chosen by the contact id at the end of the selection: a selection
			// ending in " 1" gives 13800000001, and any other gives 13900000002.
			if (uri.getPath().equals("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] { "data1" });
				phones.addRow(new Object[] { selection.endsWith(" 1") ? "13800000001" : "13900000002" });
				return phones;
			}
			MatrixCursor contacts = new MatrixCursor(new String[] { "_id", "display_name" });
			String[][] people = { { "1", "张三" }, { "2", "李四" } };
			for (String[] person : people) {
				// With no args both contacts are listed; with a name only an exact match is
				// listed, so 王五 gives an empty cursor.
				if (args == null || args[0].equals(person[1])) {
					contacts.addRow(person);
				}
			}
			return contacts;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startRobot() throws Exception {
		song = File.createTempFile("song", ".mp3");
		// Both authorities must exist before FrameTab starts, because loading contacts and songs
		// begins during its setup.
		Robolectric.buildContentProvider(Phone.class).create("com.android.contacts");
		Robolectric.buildContentProvider(Phone.class).create("media");
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		// Cleared before the robot starts, so the wait below cannot pass on a flag left set by an
		// earlier test.
		Contract.loadallContractOver = false;
		server = Host.startServer();
		frame = Robolectric.buildActivity(FrameTab.class).setup().get();
		robot = Host.tab(frame, "语音机器人");
		// Of the four song rows, LocalSong is expected to keep two.
		Host.waitFor(() -> Contract.loadallContractOver && LocalSong.songInfoMap.size() == 2 && Util.getPreferences(frame, "areacode") != null);
		// Set after the wait, since FrameTab may write the area code while it loads.
		FrameTab.areacode = "";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void say(String words) {
		// Press the start button only when no dialog is showing; while the robot waits for SMS
		// text, its prompt is already open and the words go straight into it.
		if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			robot.findViewById(R.id.start_button).performClick();
		}
		Host.say(words);
	}

	private Intent started() {
		Intent[] next = new Intent[1];
		// Polls, because the activity may be started only after say returns.
		Host.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The dialogue's last line, as the list shows it. */
	private String lastLine() {
		ListView list = (ListView) robot.findViewById(R.id.stationList);
		// The newest line is the adapter's last row.
		int last = list.getAdapter().getCount() - 1;
		return ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.content_str)).getText().toString();
	}

	private void assertPlayed(int sound) {
		// A raw resource is played from a uri made of the package and the resource id.
		Host.waitFor(() -> played.contains(DataSource.toDataSource("android.resource://com.zalmelin/" + sound)));
	}

	@Test
	public void callsTheContactWhoseNameSoundsAlike() {
		// 章三 sounds like 张三, so the robot should dial contact 1's number, and its reply names the
		// contact as stored.
		say("打电话给章三。");
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		assertEquals("2 打电话给张三", lastLine());
	}

	@Test
	public void sendsAnSmsSpokenAfterTheName() {
		say("发短信给李四");
		// waitSms shows the robot has taken the name and is now waiting for the message itself.
		Host.waitFor(() -> robot.waitSms);
		assertPlayed(R.raw.please_speak_sms);
		say("晚上一起吃饭");
		Intent sms = started();
		assertEquals("smsto:13900000002", sms.getDataString());
		assertEquals("晚上一起吃饭", sms.getStringExtra("sms_body"));
		// the prompt left without words: 开始说话 gives a command again
		say("发短信给李四");
		Host.waitFor(() -> robot.waitSms);
		// Cancelling the prompt without speaking must end the SMS wait, so the next words are
		// taken as a new command.
		ShadowDialog.getLatestDialog().cancel();
		say("打开照相机");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
	}

	@Test
	public void answersWhenNoContactMatches() {
		say("打电话给王五");
		Host.waitFor(() -> lastLine().equals("2 通讯录里没有找到这个人"));
		// Nothing may be started when the name is not found.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void opensQqOnlyWhereItIsInstalled() {
		say("打开QQ");
		assertEquals("2 您的手机没有安装QQ", lastLine());
		ResolveInfo qq = new ResolveInfo();
		qq.activityInfo = new ActivityInfo();
		qq.activityInfo.packageName = "com.tencent.mobileqq";
		qq.activityInfo.name = "com.tencent.mobileqq.activity.SplashActivity";
		// The robot is expected to look for a launcher activity of this package; once a resolve
		// entry is registered for such an intent, the same command starts that activity.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(qq.activityInfo.packageName);
		shadowOf(robot.getPackageManager()).addResolveInfoForIntent(launcher, qq);
		say("打开QQ");
		assertEquals(qq.activityInfo.name, started().getComponent().getClassName());
	}

	@Test
	public void tellsAndSpeaksAJoke() throws Exception {
		say("讲个笑话吧");
		// substring(2) drops the line number and its space.
		String joke = lastLine().substring(2);
		// The joke file is read as GBK, and the shown joke must be one of its lines.
		BufferedReader jokes = new BufferedReader(new InputStreamReader(robot.getResources().openRawResource(R.raw.joke), "gbk"));
		boolean found = false;
		for (String line; (line = jokes.readLine()) != null;) {
			found |= line.equals(joke);
		}
		assertTrue(found);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals(joke, shadowOf(tts).getLastSpokenText());
		// Reset first, so the assert below shows that the stop button set the flag.
		PlaySoundThread.stopFlag = false;
		robot.findViewById(R.id.stop_music_button).performClick();
		assertTrue(shadowOf(tts).isStopped());
		assertTrue(PlaySoundThread.stopFlag);
	}

	@Test
	public void opensTheWebSearch() {
		say("上网搜索");
		assertPlayed(R.raw.please_speak_search);
		assertEquals(WebSongAct.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void playsASongOfThePhoneOnly() {
		say("播放歌曲月亮代表我的心");
		// Only the first row's file counts, not the second row with the same title.
		Host.waitFor(() -> played.contains(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getPath()))));
		say("播放歌曲茉莉花");
		assertEquals("4 您的手机里没有歌曲茉莉花", lastLine());
	}

	@Test
	public void opensTheCamera() {
		say("打开照相机");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started().getAction());
	}

	@Test
	public void showsTheWeatherOfTheAreaCodeOnceKnown() {
		say("今天天气怎么样");
		assertEquals("2 还不知道您所在城市的天气", lastLine());
		// Known area code: the weather page for that code is opened.
		FrameTab.areacode = "101190101";
		say("今天天气怎么样");
		assertEquals("http://www.weather.com.cn/weather/101190101.shtml", started().getDataString());
	}

	@Test
	public void asksForThePhoneBill() {
		say("查询话费");
		Intent sms = started();
		assertEquals("smsto:10086", sms.getDataString());
		// The bill query is sent as an SMS with a fixed number and body.
		assertEquals("CXHF", sms.getStringExtra("sms_body"));
	}

	@Test
	public void asksBeforeExiting() {
		say("退出");
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void saysSorryForAnythingElse() {
		say("你好");
		assertEquals("2 对不起,我没听懂您的话", lastLine());
		assertPlayed(R.raw.sorry_not_know);
	}

	@Test
	public void helpListsTheCommandsAndCloses() {
		robot.findViewById(R.id.help_button).performClick();
		Intent help = started();
		assertEquals(HelpPage.class.getName(), help.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(HelpPage.class, help).setup().get();
		assertTrue(((TextView) page.findViewById(R.id.help_text_view)).getText().toString().contains("打电话给张三"));
		page.findViewById(R.id.help_return).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void songListNumbersTheReadableSongsOnce() {
		robot.findViewById(R.id.main_menu_button).performClick();
		// The menu button starts the song list; that intent is used to build it.
		Activity menu = Robolectric.buildActivity(SongMenuActivity.class, started()).setup().get();
		assertEquals("您手机歌曲清单(最多100首)", ((TextView) menu.findViewById(R.id.max_info_text_view)).getText());
		ListView list = (ListView) menu.findViewById(R.id.stationList);
		// Two rows: the repeated title and the abc row are not listed, so 童年 comes second.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(" 2.童年", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textviewStationId)).getText());
		// Run on the test thread with a main-looper handler; with 1 as its last argument the map
		// must end with one entry.
		new LocalSong(robot, new Handler(Looper.getMainLooper()), 1).run();
		assertEquals(1, LocalSong.songInfoMap.size());
		// All cursors handed out across the test, including those from the loads at setup.
		for (Cursor songs : songCursors) {
			assertTrue(songs.isClosed());
		}
	}
}
