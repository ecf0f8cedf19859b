package com.zalmelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/**
 * The app's start under Robolectric, its host here (not a test; README):
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * The server stand-in runs on a loopback port, StartPage (the launcher) opens FrameTab after its two seconds,
 * and what the screen then shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AppServer server = Host.startServer();
		try {
			Activity splash = Robolectric.buildActivity(StartPage.class).setup().get();
			Intent[] next = new Intent[1];
			Host.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
			FrameTab frame = Robolectric.buildActivity(FrameTab.class, next[0]).setup().get();
			Host.waitFor(() -> Util.getPreferences(frame, "areacode") != null);
			String front = frame.getTabHost().getCurrentTabTag();
			for (String label : new String[] { "嘴巴写短信", "语音机器人", "测普通话" }) {
				System.out.println("tab: " + shadowOf(shadowOf(frame.getTabHost()).getSpecByTag(label)).getIndicatorLabel() + (label.equals(front) ? " (in front)" : ""));
			}
			print(Host.tab(frame, front).getWindow().getDecorView(), "  ");
			System.out.println("city: " + FrameTab.cityByIp + ", area code: " + FrameTab.areacode);
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		if (view.getId() > 0 && !(view instanceof ViewGroup) || text.length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
