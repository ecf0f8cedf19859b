package com.zalmelin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import appserver.AppServer;

/** The host's part for tests and the start: the server stand-in on loopback, and waiting for the app's threads. */
final class Host {
	private Host() {
	}

	/** Starts the server stand-in on a free loopback port and points FrameTab.pref at it. */
	static AppServer startServer() throws Exception {
		AppServer server = new AppServer(new File("stubs/appserver"));
		server.start();
		FrameTab.pref = "http://127.0.0.1:" + server.getPort() + "/";
		return server;
	}

	/**
	 * Starts the activity of FrameTab's tab as the tab host does, from the tab's intent and with FrameTab as its
	 * parent: Robolectric's TabHost records the tabs but launches no tab content.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(FrameTab frame, String label) throws Exception {
		Intent intent = shadowOf(shadowOf(frame.getTabHost()).getSpecByTag(label)).getContentAsIntent();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		shadowOf(controller.get()).setParent(frame);
		return controller.start().postCreate(null).resume().visible().get();
	}

	/** Main, the first tab, with FrameTab's city lookup sent to a closed loopback port (job 2 has its own tests). */
	static Main main() throws Exception {
		FrameTab.pref = "http://127.0.0.1:1/";
		return tab(Robolectric.buildActivity(FrameTab.class).setup().get(), "嘴巴写短信");
	}

	/** Says the words into the recognizer dialog shown last: its field is what was heard, OK ends the speaking. */
	static void say(String words) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(android.R.id.edit)).setText(words);
		dialog.findViewById(android.R.id.button1).performClick();
	}

	/** Runs the main looper until the condition holds, as the app's worker threads post back to it. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
