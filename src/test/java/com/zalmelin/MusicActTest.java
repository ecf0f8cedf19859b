package com.zalmelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** Jobs 9 and 10: the Mandarin test on FrameTab's third tab, its spoken score and the score board. */
@RunWith(RobolectricTestRunner.class)
public class MusicActTest {
	private AppServer server;
	private MusicAct music;
	/**
	 * Shadows of the created players, in creation order; sounds() maps them to clip names. A
	 * copy-on-write list lets it be read while players may still be added.
	 */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void openTab() throws Exception {
		server = Host.startServer();
		// Every clip reports a 100 ms length, so a player can reach its end when the looper is
		// advanced.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Builds a whole FrameTab and takes the activity behind the tab labelled 测普通话.
		music = Host.tab(Robolectric.buildActivity(FrameTab.class).setup().get(), "测普通话");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void spokenPartIsScoredReadOutAndSavedAmongTopTen() throws Exception {
		// Seeds a full board: k = 1..10 saves scores 110 - 10k, that is 100, 90, ... down to 10,
		// in s1 to s10.
		for (int k = 1; k <= 10; k++) {
			Util.setPreferences(music, "s" + k, "202401" + (10 + k) + "080000," + (110 - 10 * k));
		}
		// 换一句 shows other sentences of lesson1, at random
		Set<String> shown = new HashSet<>();
		// Clicks until at least two different sentences have appeared and the target sentence is
		// the one showing. The bound of 500 stops a random pick that never lands from looping
		// forever; the asserts below then fail instead.
		for (int i = 0; i < 500 && (shown.size() < 2 || !shown().equals("我每天早上七点起床")); i++) {
			music.findViewById(R.id.Button0_CHOOSE).performClick();
			shown.add(shown());
		}
		assertTrue(shown.size() > 1);
		assertEquals("我每天早上七点起床", shown());

		// the last word said counts as well as the first
		say("我每天早上");
		// 55 falls between 60 in s5 and 50 in s6, so it should take s6.
		assertEquals("得分:55", ((TextView) music.findViewById(R.id.score)).getText().toString());
		// 55 is read as separate clips for fifty and five, and ends with the clip named no.
		assertEquals(Arrays.asList("score_is", "n50", "n5", "score", "no"), sounds(5));

		assertTrue(Util.getPreferences(music, "s6").matches("\\d{14},55"));
		// Everything from s6 down shifts one place, so the lowest score, 10, drops off and s10 now
		// holds the old 20.
		assertTrue(Util.getPreferences(music, "s10").endsWith(",20"));
		// Giving a score starts the score board, which must show ten rows with 55 sixth.
		List<String> rows = rows(shadowOf(music).getNextStartedActivity());
		assertEquals(10, rows.size());
		assertEquals("分数:100", rows.get(0));
		assertEquals("分数:55", rows.get(5));
	}

	@Test
	public void wholeSentenceScoresHundredReadWithoutUnits() {
		// an equal score already saved keeps its place
		Util.setPreferences(music, "s1", "20240101080000,100");
		say(shown());
		assertEquals("20240101080000,100", Util.getPreferences(music, "s1"));
		assertTrue(Util.getPreferences(music, "s2").matches("\\d{14},100"));
		assertEquals("得分:100", ((TextView) music.findViewById(R.id.score)).getText().toString());
		// 100 is a single clip, and the reading ends with the clip named yes.
		assertEquals(Arrays.asList("score_is", "n100", "score", "yes"), sounds(4));
	}

	@Test
	public void nothingSaidToastsFailure() {
		// Empty recognised text gives a failure toast and leaves the score view blank.
		say("");
		assertEquals("失败：没有听到说话", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) music.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void menuShowsSavedScoresBestFirst() {
		// Saved out of order: 30, 90, 60.
		Util.setPreferences(music, "s1", "20240101080000,30");
		Util.setPreferences(music, "s2", "20240102080000,90");
		Util.setPreferences(music, "s3", "20240103080000,60");
		RoboMenu menu = new RoboMenu(music);
		music.onCreateOptionsMenu(menu);
		assertEquals("分数排行榜", menu.getItem(0).getTitle());
		// The item is looked up by id 0, and choosing it starts ScoreActivity, which must sort the
		// scores best first.
		music.onOptionsItemSelected(menu.findItem(0));
		assertEquals(Arrays.asList("分数:90", "分数:60", "分数:30"), rows(shadowOf(music).getNextStartedActivity()));
	}

	private String shown() {
		// The EditTest view holds the sentence currently set to be read.
		return ((TextView) music.findViewById(R.id.EditTest)).getText().toString();
	}

	/** Speaks into the recognizer dialog that the speak button opens. */
	private void say(String words) {
		music.findViewById(R.id.speak_btn).performClick();
		Host.say(words);
	}

	/** Plays the queued sounds through, each completing on the main looper, and names them in playing order. */
	private List<String> sounds(int count) {
		// Each pass advances the main looper by 100 ms, the length every clip reports, so one clip
		// can finish and the next can start. It stops once count players exist and the last one
		// has ended.
		Host.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return players.size() == count && players.get(count - 1).getState() == ShadowMediaPlayer.State.END;
		});
		List<String> names = new ArrayList<>();
		for (ShadowMediaPlayer p : players) {
			// Each player was made from a raw resource, so its source id names the clip.
			names.add(music.getResources().getResourceEntryName(p.getSourceResId()));
		}
		return names;
	}

	private List<String> rows(Intent intent) {
		assertEquals(ScoreActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the board from the very intent the tab sent, then asks the adapter for a fresh
		// row view at each position to read its text.
		ListView list = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get().findViewById(R.id.stationList);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textviewStationName)).getText().toString());
		}
		return rows;
	}
}
