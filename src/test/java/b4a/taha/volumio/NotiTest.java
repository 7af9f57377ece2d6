/*
 * Drives noti with cue mode off through timer ticks and taps on its actions. The tests check what
 * the notification shows while playing and while stopped. They also check that a failed request
 * keeps the last notification, that destroying the service leaves no scheduled task, and which
 * player commands the actions send. Each test makes its own Player and stops it afterwards.
 */
package b4a.taha.volumio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.Player;

@RunWith(RobolectricTestRunner.class)
public class NotiTest {
	Player player;
	Device device;

	@Before
	public void start() throws Exception {
		player = new Player(0, Player.PLAYLIST, SystemClock::uptimeMillis);
		device = new Device();
	}

	@After
	public void stop() {
		player.stop();
	}

	private int drawable(String name) {
		// Icon resources are looked up by name so they can be compared with the action icons.
		return device.app.getResources().getIdentifier(name, "drawable", "b4a.taha.volumio");
	}

	@Test
	public void aPlayingTrackIsShownWithItsProgressAndAPauseAction() throws Exception {
		player.command("seek 1 65");
		player.command("play");
		device.startWith(player.address(), false);
		Notification n = device.poll();
		Bundle e = n.extras;
		assertEquals("Long Way Round", e.getString(Notification.EXTRA_TITLE));
		assertEquals("Loopback Sessions", e.getString(Notification.EXTRA_TEXT));
		assertEquals("Long Way Round", e.getString(Notification.EXTRA_TITLE_BIG));
		assertEquals("The Stand-ins", e.getString(Notification.EXTRA_SUMMARY_TEXT));
		// 245 s is the track length. After the seek to 65 s and one tick, progress is 66, shown as
		// "01:06" in mm:ss.
		assertEquals(245, e.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertEquals(66, e.getInt(Notification.EXTRA_PROGRESS));
		assertEquals("01:06", e.getString(Notification.EXTRA_INFO_TEXT));
		// The tags stay back, play, forward in every state; only the middle icon changes, showing
		// pause while playing.
		assertEquals(Arrays.asList("back", "play", "forward"), device.actions());
		assertEquals(drawable("pause"), n.actions[1].getIcon().getResId());
		// Tapping the notification itself opens main.
		assertEquals(main.class.getName(),
				org.robolectric.Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void aStoppedPlayerIsShownAsStoppedWithAPlayAction() throws Exception {
		device.startWith(player.address(), false);
		Notification n = device.poll();
		assertEquals("Player stopped. Press play button below.", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		// A stopped player shows only the big text, with no title.
		assertNull(n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Arrays.asList("back", "play", "forward"), device.actions());
		assertEquals(drawable("play"), n.actions[1].getIcon().getResId());
	}

	@Test
	public void aFailedRequestLeavesTheLastNotification() throws Exception {
		device.startWith(player.address(), false);
		Notification shown = device.poll();
		// With the player gone, the next request fails, and the very same notification object must
		// remain.
		player.stop();
		SystemClock.sleep(1000);
		device.settle();
		assertSame(shown, device.notification());
	}

	@Test
	public void aDestroyedServiceStopsItsTimer() throws Exception {
		device.startWith(player.address(), false);
		device.poll();
		device.service.destroy();
		// Five seconds of looper time pass after destroy, and nothing may be left scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void theActionsStepTheTrackAndPlayOrPauseByTheLastState() throws Exception {
		player.command("seek 1 10");
		player.command("play");
		// The setup commands are cleared, so only the commands sent by taps are compared.
		player.commands.clear();
		device.startWith(player.address(), false);
		device.poll();
		device.tap("forward");
		device.await(() -> player.status().contains("\"song\":\"2\""));
		device.tap("back");
		device.await(() -> player.status().contains("\"song\":\"1\""));
		// Play sends pause here because the last poll saw the player playing.
		device.tap("play");
		device.await(() -> player.status().contains("\"state\":\"pause\""));
		// This poll lets noti see the paused state, so the next play tap sends play.
		device.poll();
		device.tap("play");
		device.await(() -> player.status().contains("\"state\":\"play\""));
		assertEquals(Arrays.asList("next", "previous", "pause", "play"), player.commands);
	}
}
