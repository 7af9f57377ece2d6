/*
 * Checks the launcher and settings flow end to end. Each new Device clears the process-globals
 * flag and isFirst, so it behaves like a new process while files in internal storage stay. One
 * test also reads the view sizes set by the layouts' designer scripts.
 */
package b4a.taha.volumio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import player.Player;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	Player player;

	@After
	public void stopPlayer() {
		// Only the metadata test creates a player, so the others have nothing to stop.
		if (player != null)
			player.stop();
	}

	@Test
	public void aFirstStartOpensSettingsWhichRefusesAnEmptyAddress() throws Exception {
		Device device = new Device();
		device.start();
		settings s = (settings) device.activities.get(0);
		// On a first start the address field is still empty when save is pressed.
		s._btsave.getObject().performClick();
		device.pump();
		assertEquals("Enter the player's address first.", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		// noti must never be started while the address is missing.
		assertNull(device.service);
	}

	@Test
	public void aSavedAddressIsReadBackByTheNextStartWhichStartsNoti() throws Exception {
		// The padded address checks the trim in settings.
		settings s = new Device().startWith(" 127.0.0.1:9 ", true);
		assertTrue(s.isFinishing());
		// A second Device makes main treat its next create as a first start, so it reads
		// settings.txt back.
		Device restarted = new Device();
		restarted.start();
		assertEquals("127.0.0.1:9", main._host);
		assertTrue(main._cuemode);
		// With an address saved, main starts noti and opens no activity.
		assertTrue(restarted.activities.isEmpty());
		assertNotNull(restarted.service);
	}

	@Test
	public void dataReadShowsTheTrackAndBroadcastsItsMetadata() throws Exception {
		player = new Player(0, Player.PLAYLIST, SystemClock::uptimeMillis);
		player.command("seek 1 65");
		player.command("play");
		Device device = new Device();
		device.startWith(player.address(), false);
		device.poll();
		// pump runs the main looper so that noti's call into main._dataread takes effect.
		device.pump();
		assertEquals("Long Way Round - The Stand-ins\nLoopback Sessions",
				main.mostCurrent._lblnowplaying.getObject().getText().toString());
		List<Intent> sent = Shadows.shadowOf(device.app).getBroadcastIntents();
		Intent meta = sent.get(sent.size() - 1);
		assertEquals("com.android.music.metachanged", meta.getAction());
		assertEquals("Long Way Round", meta.getStringExtra("track"));
		assertEquals("The Stand-ins", meta.getStringExtra("artist"));
		assertEquals("Loopback Sessions", meta.getStringExtra("album"));
		// After the one-second tick the elapsed time is 66 s; _milliseconds turns 245 and 66
		// seconds into 245000 and 66000.
		assertEquals(245_000, meta.getLongExtra("duration", 0));
		assertEquals(66_000, meta.getLongExtra("position", 0));
		assertEquals("b4a.taha.volumio", meta.getStringExtra("scrobbling_source"));
	}

	@Test
	public void theLayoutsRunTheirDesignerScriptsOnTheViews() throws Exception {
		Device device = new Device();
		main m = device.start();
		settings s = (settings) device.activities.get(0);
		device.pump();
		View root = m._activity.getObject();
		float density = root.getResources().getDisplayMetrics().density;
		// The designer script scales sizes by 1 + 0.3 × ((width + height) / (800 dip) − 1). When
		// width + height equals 800 dip the scale is 1, giving a 300-dip-wide button 140 dip from
		// the top.
		double scale = 1 + 0.3 * ((root.getWidth() + root.getHeight()) / (800 * density) - 1);
		assertEquals((int) (300 * density * scale), m._btsettings.getObject().getWidth());
		assertEquals((int) (140 * density * scale), m._btsettings.getObject().getTop());
		View page = s._activity.getObject(), save = s._btsave.getObject(), scroll = s._svmain.getObject();
		// The save button sits on the page's bottom edge and is 10 dip narrower than the page. The
		// scroll view fills the space above it.
		assertEquals(page.getHeight(), save.getBottom());
		assertEquals(page.getWidth() - (int) (10 * density), save.getWidth());
		assertEquals(0, scroll.getTop());
		assertEquals(save.getTop(), scroll.getBottom());
		assertEquals(scroll.getWidth(), page.getWidth());
		// label1 is found inside the scroll view, which shows that "conf" was loaded into it.
		View label1 = scroll.findViewById(scroll.getResources().getIdentifier("label1", "id", "b4a.taha.volumio"));
		assertEquals(scroll.getWidth(), label1.getWidth());
	}
}
