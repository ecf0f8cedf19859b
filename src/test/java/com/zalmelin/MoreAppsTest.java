/*
 * Tests the more-apps feature. Main shows the more button on its fifth run. MyAppsPage and
 * MorePage replace their built-in app lists with the server's list. A download button saves the
 * chosen file under mydownload on external storage and opens the installer. Other cases cover a
 * missing file, a list larger than 5000 bytes, and no server, where the saved lists and their
 * buttons remain. Each server test starts the app server on loopback through Host.startServer and
 * stops it in finally.
 */
package com.zalmelin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Job 6: the more-apps lists from the server and their downloads into mydownload. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	@Test
	public void moreButtonListsAppsAndDownloadsToInstaller() throws Exception {
		AppServer server = Host.startServer();
		try {
			// the fifth run shows the more button
			RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putString("runCount1.0", "4").commit();
			Activity main = Robolectric.buildActivity(Main.class).setup().get();
			Button more = main.findViewById(R.id.more_button);
			assertEquals(View.VISIBLE, more.getVisibility());
			more.performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(MyAppsPage.class.getName(), open.getComponent().getClassName());

			ActivityController<MyAppsPage> controller = Robolectric.buildActivity(MyAppsPage.class, open).create();
			MyAppsPage page = controller.get();
			// Before start, the built-in list has 7 entries. After resume, the server's 2 entries
			// replace it and are saved as more_info.
			assertEquals(7, page.getListAdapter().getCount());
			controller.start().resume().visible();
			Host.waitFor(() -> page.getListAdapter().getCount() == 2);
			// One app per line, name and path separated by a comma, lines joined by CRLF.
			assertEquals("嘴巴写短信(声音变文字),/isr/ISR_SMS.apk\r\n定时语音报天气,/weather/Weather.apk", Util.getPreferences(page, "more_info"));

			View row = row(page, 0);
			assertEquals("嘴巴写短信(声音变文字)", ((TextView) row.findViewById(R.id.timeTextName)).getText().toString());
			// Row 0's path is /isr/ISR_SMS.apk, and the file is saved under its last path segment.
			row.findViewById(R.id.down_btn).performClick();
			assertInstaller(page);
		} finally {
			server.stop();
		}
	}

	@Test
	public void missingFileShowsFailure() throws Exception {
		AppServer server = Host.startServer();
		try {
			MyAppsPage page = Robolectric.buildActivity(MyAppsPage.class).setup().get();
			Host.waitFor(() -> page.getListAdapter().getCount() == 2);
			// Row 1's file is absent from the server, so the download fails: the toast begins with
			// 下载失败, the dialog closes and no installer opens.
			row(page, 1).findViewById(R.id.down_btn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("下载失败"));
			assertFalse(dialog.isShowing());
			assertNull(shadowOf(page).getNextStartedActivity());
		} finally {
			server.stop();
		}
	}

	@Test
	public void morePageListsAndDownloads() throws Exception {
		AppServer server = Host.startServer();
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MorePage.class).putExtra("pref", FrameTab.pref);
			ActivityController<MorePage> controller = Robolectric.buildActivity(MorePage.class, intent).create();
			MorePage page = controller.get();
			Button first = page.findViewById(R.id.down_btn0);
			// Button 0 shows the built-in first app until the server's list arrives.
			assertEquals("全国火车票实时查询", first.getText().toString());
			controller.start().resume().visible();
			Host.waitFor(() -> "嘴巴写短信(声音变文字)".equals(first.getText().toString()));
			assertEquals("定时语音报天气", ((Button) page.findViewById(R.id.down_btn1)).getText().toString());
			// the third app of the longer list before has no button left
			assertEquals(View.GONE, page.findViewById(R.id.down_btn2).getVisibility());
			first.performClick();
			assertInstaller(page);
		} finally {
			server.stop();
		}
	}

	@Test
	public void listOverFiveThousandBytesIsShownWhole() throws Exception {
		File dir = Files.createTempDirectory("server").toFile();
		StringBuilder more = new StringBuilder();
		// Each line is at least 25 UTF-8 bytes, so 300 lines come to over 7500 bytes, and all 300
		// rows must appear.
		for (int i = 0; i < 300; i++) {
			more.append("应用" + i + ",/isr/ISR_SMS.apk\n");
		}
		Files.write(new File(dir, "more.txt").toPath(), more.toString().getBytes("UTF-8"));
		AppServer server = new AppServer(dir);
		server.start();
		try {
			FrameTab.pref = "http://127.0.0.1:" + server.getPort() + "/";
			MyAppsPage page = Robolectric.buildActivity(MyAppsPage.class).setup().get();
			Host.waitFor(() -> page.getListAdapter().getCount() == 300);
		} finally {
			server.stop();
		}
	}

	@Test
	public void noServerKeepsTheListsAndTheirButtons() throws Exception {
		// Loopback port 1, where no server listens, so both page requests fail.
		FrameTab.pref = "http://127.0.0.1:1/";
		MyAppsPage apps = Robolectric.buildActivity(MyAppsPage.class).setup().get();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MorePage.class).putExtra("pref", FrameTab.pref);
		MorePage more = Robolectric.buildActivity(MorePage.class, intent).setup().get();
		String saved = Util.getPreferences(apps, "more_info");
		// both requests get Version's failure reply, "-100"
		Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Version.SendDataThread));
		shadowOf(Looper.getMainLooper()).idle();
		// The saved list is unchanged, row 0 still shows the stored first app, and the first
		// MorePage button still opens the download dialog.
		assertEquals(saved, Util.getPreferences(apps, "more_info"));
		assertEquals("手机位置跟踪（查历史轨迹版）", ((TextView) row(apps, 0).findViewById(R.id.timeTextName)).getText().toString());
		more.findViewById(R.id.down_btn0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// The list's row at the position, as the list view lays it out.
	private static View row(MyAppsPage page, int position) {
		ListView list = page.getListView();
		// Measured and laid out at 480 by 800 so the list creates child views for its rows;
		// unlaid, getChildAt finds none.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	// The download dialog shows, then the installer opens the file saved in mydownload under its own name.
	private static void assertInstaller(Activity page) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Intent[] install = new Intent[1];
		// Captures the first started activity, the installer, once the download thread has
		// finished.
		Host.waitFor(() -> (install[0] = shadowOf(page).getNextStartedActivity()) != null);
		assertFalse(dialog.isShowing());
		File file = new File(Environment.getExternalStorageDirectory(), "mydownload/ISR_SMS.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(file.getAbsolutePath(), install[0].getData().getPath());
		// The saved file must match the server's source file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/appserver/files/isr/ISR_SMS.apk").toPath()), Files.readAllBytes(file.toPath()));
	}
}
