package com.zalmelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 14: a spoken song name opens a Baidu search for it. */
@RunWith(RobolectricTestRunner.class)
public class WebSongActTest {
	@Test
	public void spokenSongNameOpensBaiduSearch() {
		WebSongAct web = Robolectric.buildActivity(WebSongAct.class).setup().get();
		web.findViewById(R.id.query_btn).performClick();
		// the recognizer's full stop is left out of the search word, and the name is sent GBK-encoded
		Host.say("月亮代表我的心。");

		Intent search = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("http://www.baidu.com/s?wd=%D4%C2%C1%C1%B4%FA%B1%ED%CE%D2%B5%C4%D0%C4", search.getDataString());

		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
