/*
 * Robolectric tests of the alarm. They cover saving the switches, time and title in
 * AlarmSetupActivity, the alarm Main then schedules, rescheduling on the boot broadcast, and what
 * the alarm broadcast does with or without Main running and with or without network. Scheduled
 * alarms are read from ShadowAlarmManager, sounds from a MediaPlayer info provider that records
 * each data source, and messages from ShadowToast. The app's worker threads post to the main
 * looper, so the tests idle it or poll with Host.waitFor and playUntilStopped.
 */
package com.zalmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 7 (alarm settings) and 8 (alarm ring). */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * One day in milliseconds, 86,400,000, used both as the shift to tomorrow and as the repeat
	 * interval.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private final Application app = RuntimeEnvironment.getApplication();

	/** Job 7: switches, time and title saved in AlarmSetupActivity; back in Main a daily alarm is set. */
	@Test
	public void settingsSetTheAlarm() throws Exception {
		Main main = Host.main();
		main.findViewById(R.id.alarm).performClick();
		Intent setup = shadowOf(main).getNextStartedActivityForResult().intent;
		AlarmSetupActivity alarm = Robolectric.buildActivity(AlarmSetupActivity.class, setup).setup().get();
		ListView list = alarm.getListView();
		// The first two rows' switches turn on the alarm and its repeat, which are saved as "1".
		list.getChildAt(0).findViewById(R.id.onOff).performClick();
		list.getChildAt(1).findViewById(R.id.onOff).performClick();

		// A time already past, so scheduling must move it to tomorrow.
		Calendar at = twoMinutesAgo();
		// Row 2 opens the time picker and row 3 the title dialog. Each is confirmed with its
		// positive button, and the looper then runs so the save happens.
		list.performItemClick(list.getChildAt(2), 2, 2);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		list.performItemClick(list.getChildAt(3), 3, 3);
		AlertDialog title = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(title).getView()).setText("给妈妈打电话");
		title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Saved as zero-padded hours and minutes, so 9:05 becomes 09:05.
		String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		assertEquals(Arrays.asList("1", "1", time, "给妈妈打电话"), Arrays.asList(Util.getPreferences(alarm, "alarmOnOff"),
				Util.getPreferences(alarm, "repeatOnOff"), Util.getPreferences(alarm, "alarmTime"), Util.getPreferences(alarm, "alarmTitle")));

		// Back finishes the setup screen, and Main then receives the result; that is when the
		// alarm is scheduled.
		alarm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(alarm.isFinishing());
		shadowOf(main).receiveResult(setup, Activity.RESULT_CANCELED, null);
		// the time has passed today, so it rings tomorrow, then every day
		assertAlarm(at.getTimeInMillis() + DAY, DAY);
		// Since at lies 2 to 3 minutes before now, the time left is between 23 h 57 m and 23 h 58
		// m, so the minute's last digit is matched loosely.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("将在23小时5\\d分钟后提醒您。每天重复时间为:" + time + "。"));
	}

	/** Alarm off sets only a far-future alarm; on without repeat rings once; after boot it is set again. */
	@Test
	public void alarmOffOrOnceIsSetAgainAfterBoot() throws Exception {
		Calendar at = twoMinutesAgo();
		Util.setPreferences(app, "alarmTime", String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		Util.setPreferences(app, "alarmOnOff", "1");
		// With the alarm on and repeat not set, boot schedules a one-shot alarm for tomorrow, with
		// interval 0.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertAlarm(at.getTimeInMillis() + DAY, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().matches("将在23小时5\\d分钟后提醒您。"));

		// With the alarm off, even with repeat on, the alarm is scheduled more than a hundred
		// years ahead and does not repeat.
		Util.setPreferences(app, "alarmOnOff", "0");
		Util.setPreferences(app, "repeatOnOff", "1");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		ShadowAlarmManager.ScheduledAlarm set = alarms().getNextScheduledAlarm();
		assertTrue(set.getTriggerAtMs() > System.currentTimeMillis() + 100 * 365 * DAY);
		assertEquals(0, set.getIntervalMs());
	}

	/** Job 8: with Main running and the network up, the alarm shows and speaks its title. */
	@Test
	public void alarmSpeaksTheTitle() throws Exception {
		// Recording starts before Main is built so that every sound it plays is captured.
		List<DataSource> played = playing();
		Util.setPreferences(app, "alarmTitle", "给妈妈打电话");
		Main main = Host.main();
		network(true);
		// The alarm's broadcast action, the same one assertAlarm checks on the scheduled intent.
		app.sendBroadcast(new Intent("android.intent.action.MY_ISR_RECEIVER"));
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("收到闹钟", ShadowToast.getTextOfLatestToast());
		// With Main already running, no activity is started; the title goes to Main's text field
		// and to TextToSpeech.
		assertNull(shadowOf(app).getNextStartedActivity());
		EditText text = (EditText) main.findViewById(R.id.txt_result);
		Host.waitFor(() -> text.length() > 0);
		assertEquals("给妈妈打电话\n若要停止每天重复的此闹钟,请点击此界面上的语音提醒按钮重新设置",
				text.getText().toString());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals(Collections.singletonList("给妈妈打电话"), shadowOf(tts).getSpokenTextList());
		// With the network up, only get_time is played, because the title is spoken instead.
		playUntilStopped(played);
		assertEquals(Collections.singletonList(sound(R.raw.get_time)), played);
	}

	/** Main not running: the alarm opens FrameTab, whose Main tab gets the title in time and, without network, sounds it. */
	@Test
	public void alarmOpensTheAppThatSoundsWithoutNetwork() throws Exception {
		// the host's first activities load slowly: warm them up so that the alarm's two seconds are the app's
		FrameTab.pref = "http://127.0.0.1:1/";
		Robolectric.buildActivity(FrameTab.class).setup().destroy();
		Robolectric.buildActivity(Main.class).setup().destroy();
		List<DataSource> played = playing();
		// Cleared so the receiver treats Main as not running, whatever building the activities
		// above left in it.
		Main.started = false;
		app.sendBroadcast(new Intent("android.intent.action.MY_ISR_RECEIVER"));
		idle();
		assertEquals("收到闹钟", ShadowToast.getTextOfLatestToast());
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(FrameTab.class.getName(), open.getComponent().getClassName());
		// The extra marks this launch as coming from the alarm.
		assertEquals("AlarmReceiver", open.getStringExtra("from_activity"));

		// Host.tab starts the first tab's Main with FrameTab as parent, since Robolectric's
		// TabHost launches no tab content.
		Main main = Host.tab(Robolectric.buildActivity(FrameTab.class, open).setup().get(), "嘴巴写短信");
		// With no network, the reminder is played as get_time followed by the alarm sound three
		// times, not spoken.
		network(false);
		EditText text = (EditText) main.findViewById(R.id.txt_result);
		Host.waitFor(() -> text.length() > 0);
		assertTrue(text.getText().toString().startsWith("您有一个待办事宜"));
		playUntilStopped(played);
		assertEquals(Arrays.asList(sound(R.raw.get_time), sound(R.raw.alarm), sound(R.raw.alarm), sound(R.raw.alarm)), played);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Seconds and milliseconds are zeroed, since only hours and minutes are saved.
	 */
	private static Calendar twoMinutesAgo() {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, -2);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** The next alarm, to the second (Util keeps the milliseconds of now). */
	private void assertAlarm(long trigger, long interval) {
		ShadowAlarmManager.ScheduledAlarm set = alarms().getNextScheduledAlarm();
		// Dividing and then multiplying by 1000 drops the milliseconds, so 5,123,456 becomes
		// 5,123,000.
		assertEquals(trigger, set.getTriggerAtMs() / 1000 * 1000);
		assertEquals(interval, set.getIntervalMs());
		assertEquals("android.intent.action.MY_ISR_RECEIVER", shadowOf(set.operation).getSavedIntent().getAction());
	}

	private void network(boolean up) {
		// Up sets a connected Wi-Fi network and down sets no active network. The broadcast then
		// makes receivers read it again.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		idle();
	}

	/** Records what MediaPlayer plays, 100 ms each. */
	private static List<DataSource> playing() {
		// Synchronized because sounds may be added from PlaySoundThread while the test thread
		// reads the list.
		List<DataSource> played = Collections.synchronizedList(new ArrayList<>());
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			// Each source gets a 100 ms duration and no preparation delay, so it completes after
			// 100 ms of looper time.
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		return played;
	}

	private static DataSource sound(int id) {
		// The raw-resource URI through which the app's sounds reach MediaPlayer.
		return DataSource.toDataSource("android.resource://com.zalmelin/" + id);
	}

	/** Plays PlaySoundThread's queue out on the main looper. */
	private static void playUntilStopped(List<DataSource> played) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Loops until the stop flag is set and at least one sound has played. Each pass advances
		// the looper by 50 ms so the 100 ms sounds complete, and the loop fails after 10 seconds.
		while (!(PlaySoundThread.stopFlag && !played.isEmpty())) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
