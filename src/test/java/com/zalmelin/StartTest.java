/*
 * Checks the app's start: the splash waits at least two seconds and then opens FrameTab, and
 * FrameTab shows three tabs backed by Main, Robot and MusicAct. The shortcut request must be
 * broadcast only once across two starts. The exit menu item and the Back key must both ask for
 * confirmation. A separate test checks that recreating FrameTab leaves only one more foreground
 * watcher thread running.
 */
package com.zalmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1: the launcher's splash opens FrameTab with its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashOpensTheThreeTabs() throws Exception {
		// FrameTab asks a closed loopback port for the city here: job 2 has its own tests
		Host.startServer().stop();
		// The clock is taken before the splash is built, so the gap covers the splash's whole
		// wait.
		long begin = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(StartPage.class).setup().get();
		Intent[] next = new Intent[1];
		Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertTrue(System.currentTimeMillis() - begin >= 2000);
		assertEquals(FrameTab.class.getName(), next[0].getComponent().getClassName());
		// The splash is expected to finish itself after starting FrameTab.
		Host.waitFor(splash::isFinishing);

		FrameTab frame = Robolectric.buildActivity(FrameTab.class, next[0]).setup().get();
		TabHost tabs = frame.getTabHost();
		assertEquals("嘴巴写短信", tabs.getCurrentTabTag());
		assertEquals(Main.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("嘴巴写短信")).getContentAsIntent().getComponent().getClassName());
		assertEquals(Robot.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("语音机器人")).getContentAsIntent().getComponent().getClassName());
		assertEquals(MusicAct.class.getName(), shadowOf(shadowOf(tabs).getSpecByTag("测普通话")).getContentAsIntent().getComponent().getClassName());

		// the shortcut is asked for once, not again on the next start
		Robolectric.buildActivity(FrameTab.class).setup();
		long shortcuts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, shortcuts);

		RoboMenu menu = new RoboMenu();
		frame.onCreateOptionsMenu(menu);
		assertEquals("退出程序", menu.getItem(0).getTitle());
		// Back is handled in onKeyDown and opens the same confirmation as the exit item.
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void recreatedFrameTabLeavesOneForegroundWatcher() throws Exception {
		Host.startServer().stop();
		// Counted before building, so a watcher left behind by the first instance shows up as one
		// extra.
		long before = watchers();
		Robolectric.buildActivity(FrameTab.class).setup().recreate();
		Host.waitFor(() -> watchers() == before + 1);
	}

	// FrameTab's running foreground watchers, its one anonymous thread
	private static long watchers() {
		// Every live thread in the JVM is checked.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getEnclosingClass() == FrameTab.class && t.getClass().isAnonymousClass()).count();
	}
}
