/*
 * Tests the first tab, Main, started inside FrameTab through Host.main. Recognized speech fills
 * the txt_result field. The send button copies that text to the clipboard and opens an SMS
 * composer with no recipient, or only shows a toast when the text is empty. A connectivity
 * broadcast switches the status icon and the info text between up and down.
 */
package com.zalmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4 and 5 on the first tab, 嘴巴写短信 (Main). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private static String text(Main main) {
		return ((EditText) main.findViewById(R.id.txt_result)).getText().toString();
	}

	/** Job 3: what is said in the recognizer dialog lands in the text field. */
	@Test
	public void speakingWritesTheText() throws Exception {
		Main main = Host.main();
		main.findViewById(R.id.startSpeakButton).performClick();
		// Host.say fills the last dialog's edit field and presses OK; idling then delivers the
		// result to Main.
		Host.say("明天下午三点开会");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("明天下午三点开会", text(main));
	}

	/** Job 4: the text goes to the clipboard and the SMS composer; nothing said, nothing is sent. */
	@Test
	public void sendOpensTheSmsComposer() throws Exception {
		Main main = Host.main();
		main.findViewById(R.id.sendSmsButton).performClick();
		// An empty field only shows a toast and starts no activity.
		assertEquals("内容为空,不能发送...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		((EditText) main.findViewById(R.id.txt_result)).setText("晚上回家吃饭");
		main.findViewById(R.id.sendSmsButton).performClick();
		ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("晚上回家吃饭", clip.getText().toString());
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: without a number leaves the recipient to the user.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("晚上回家吃饭", sms.getStringExtra("sms_body"));
	}

	/** Job 5: a connectivity broadcast shows whether the network is up. */
	@Test
	public void connectivityChangeShowsNetworkState() throws Exception {
		Main main = Host.main();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertNetwork(main, R.drawable.netok, "网络已打开");

		// No active network counts as down.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNetwork(main, R.drawable.neterror, "网络关闭");
	}

	private static void assertNetwork(Main main, int icon, String info) {
		// Sent through Main's own context, so its registered receiver handles it once the looper
		// idles.
		main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		ImageView status = (ImageView) main.findViewById(R.id.statusImageView);
		// Checked by the resource id the drawable was created from, since each drawable is a new
		// object.
		assertEquals(icon, shadowOf(status.getDrawable()).getCreatedFromResId());
		assertEquals(info, ((TextView) main.findViewById(R.id.infoTextView)).getText().toString());
	}
}
