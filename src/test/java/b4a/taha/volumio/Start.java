package b4a.taha.volumio;

import android.app.Notification;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.Player;

/**
 * The README's start, run by name only (Maven takes no test by this name): the app in Robolectric against the
 * player stand-in. main opens as on a first start, the stand-in's address is typed into settings and saved, then for
 * each poll (-Dpolls, 8) it prints main's now-playing line and the notification. After the first poll it taps play.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Player player = new Player(0, Player.PLAYLIST, SystemClock::uptimeMillis);
		System.out.println("Player stand-in on " + player.address());
		Device device = new Device();
		device.startWith(player.address(), false);
		for (int poll = 1; poll <= Integer.getInteger("polls", 8); poll++) {
			Notification n = device.poll();
			device.pump();
			System.out.printf("poll %d%n  main: %s%n  notification: %s | %s | %s | %s %s%n", poll,
					main.mostCurrent._lblnowplaying.getObject().getText().toString().replace('\n', ' '),
					n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG), n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT),
					n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT), n.extras.getCharSequence(Notification.EXTRA_INFO_TEXT),
					device.actions());
			if (poll == 1) {
				device.tap("play");
				device.await(() -> player.commands.contains("play"));
			}
		}
		player.stop();
	}
}
