/*
 * Tests FrameTab's start-up lookup of the city by IP and its weather area code against a local
 * server. It also checks how the handler cuts city replies sent as message 6, and that the request
 * is a GET whose long GBK reply is read whole. Results land in the static fields cityByIp and
 * areacode and in the oldCity and areacode preferences. The static fields are reset first because
 * they outlive each activity.
 */
package com.zalmelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/** Job 2: FrameTab's start finds the city by IP and its weather area code. */
@RunWith(RobolectricTestRunner.class)
public class FrameTabTest {
	@Test
	public void startFindsCityAndAreaCode() throws Exception {
		AppServer server = Host.startServer();
		try {
			FrameTab.cityByIp = "";
			FrameTab.areacode = "";
			FrameTab frame = Robolectric.buildActivity(FrameTab.class).setup().get();
			// Polls the main looper until the background request's reply has been handled.
			Host.waitFor(() -> !FrameTab.areacode.isEmpty());
			assertEquals("南京", FrameTab.cityByIp);
			assertEquals("101190101", FrameTab.areacode);
			assertEquals("南京", Util.getPreferences(frame, "oldCity"));
			assertEquals("101190101", Util.getPreferences(frame, "areacode"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void repliesAreCutToCities() throws Exception {
		// no server answers: the start's own request gets "-100", which keeps the cached city
		FrameTab.pref = "http://127.0.0.1:1/";
		FrameTab.cityByIp = "";
		FrameTab.areacode = "";
		Util.setPreferences(RuntimeEnvironment.getApplication(), "oldCity", "杭州");
		Util.setPreferences(RuntimeEnvironment.getApplication(), "areacode", "101210101");
		FrameTab frame = Robolectric.buildActivity(FrameTab.class).setup().get();
		assertEquals("杭州", FrameTab.cityByIp);
		assertEquals("101210101", FrameTab.areacode);
		// Waits for the area table to finish loading its 33 entries before any reply is mapped to
		// a code.
		Host.waitFor(() -> FrameTab.areas.size() == 33);

		// A reply of -100 or 未知 keeps the current city. Province prefixes and the 市 suffix are
		// removed, so 内蒙古呼和浩特市 becomes 呼和浩特.
		reply(frame, "-100", "杭州", "101210101");
		reply(frame, "未知", "杭州", "101210101");
		reply(frame, "北京市", "北京", "101010100");
		reply(frame, "内蒙古呼和浩特市", "呼和浩特", "101080101");
		// a city the area table lacks is saved, the code stays
		reply(frame, "广东省佛山市", "佛山", "101080101");
		assertEquals("佛山", Util.getPreferences(frame, "oldCity"));
		assertEquals("101080101", Util.getPreferences(frame, "areacode"));
	}

	@Test
	public void cityIsAskedWithGetAndALongReplyIsKept() throws Exception {
		String[] method = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			method[0] = ex.getRequestMethod();
			// a reply over 5000 bytes is read whole
			byte[] city = ("江苏省南京市" + " ".repeat(6000)).getBytes("GBK");
			ex.sendResponseHeaders(200, city.length);
			ex.getResponseBody().write(city);
			ex.close();
		});
		server.start();
		try {
			FrameTab.pref = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			FrameTab.areacode = "";
			Robolectric.buildActivity(FrameTab.class).setup();
			Host.waitFor(() -> !FrameTab.areacode.isEmpty());
			assertEquals("GET", method[0]);
			assertEquals("南京", FrameTab.cityByIp);
		} finally {
			server.stop(0);
		}
	}

	private static void reply(FrameTab frame, String reply, String city, String code) {
		// Message 6 carries the reply as obj, as the lookup thread posts it. Idling runs the
		// handler before the checks, which use the reply as their failure message.
		Message.obtain(frame.mHandler, 6, reply).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reply, city, FrameTab.cityByIp);
		assertEquals(reply, code, FrameTab.areacode);
	}
}
