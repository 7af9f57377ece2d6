/*
 * Runs noti in cue mode. The cue rows are written straight to the SQLite file that main created on
 * the first start. noti's SQL object is then replaced by a subclass that keeps every cursor
 * ExecQuery returns, so each test can check that noti closed its query results. The player's
 * command log is cleared before each tap, so the log holds only what the taps sent.
 */
package b4a.taha.volumio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.SystemClock;

import anywheresoftware.b4a.sql.SQL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.Player;

/** Cue mode on, with three cues in the third track (312 s): A from 0, B from 100 and C from 200. */
@RunWith(RobolectricTestRunner.class)
public class CueTest {
	Player player;
	Device device;
	SQLiteDatabase cues;
	List<Cursor> queries = new ArrayList<>();

	@Before
	public void start() throws Exception {
		player = new Player(0, Player.PLAYLIST, SystemClock::uptimeMillis);
		player.command("play");
		device = new Device();
		device.startWith(player.address(), true);
		// startWith has already run main's first start, so the file and its cue table exist.
		cues = SQLiteDatabase.openDatabase(new File(main._databasedirectory, main._databasefilename).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// start2 is 100 × (letter − 'A'): A is 0, B is 100 and C is 200.
		for (String cue : "A,B,C".split(","))
			cues.execSQL("INSERT INTO cue VALUES (?, ?, ?, ?)",
					new Object[] { 100 * (cue.charAt(0) - 'A'), "Cue " + cue, "Artist " + cue, "Album " + cue });
		// noti's open handle is closed before it is replaced, so two connections do not stay open
		// on the file.
		noti._database.Close();
		noti._database = new SQL() {
			@Override
			public Cursor ExecQuery(String query) {
				Cursor c = super.ExecQuery(query);
				queries.add(c);
				return c;
			}
		};
		// false means the file is not created, because it must already exist.
		noti._database.Initialize(main._databasefilename, main._databasedirectory, false);
	}

	/** Each reply's query of the cue table was closed. */
	private void assertQueriesClosed() {
		// An empty list fails as well, so a noti that never queried cannot pass.
		assertTrue(!queries.isEmpty() && queries.stream().allMatch(Cursor::isClosed));
	}

	@After
	public void stop() {
		cues.close();
		player.stop();
	}

	/** Polls at this point of the third track, then clears the player's command log. */
	private Notification pollAt(int seconds) {
		player.command("seek 2 " + seconds);
		player.commands.clear();
		return device.poll();
	}

	@Test
	public void theCurrentCueIsShownWithTheTimeInsideIt() {
		Bundle e = pollAt(150).extras;
		assertEquals("Cue B (2/3)", e.getString(Notification.EXTRA_TITLE));
		assertEquals("Cue B (2/3)", e.getString(Notification.EXTRA_TITLE_BIG));
		assertEquals("Album B", e.getString(Notification.EXTRA_TEXT));
		assertEquals("Artist B", e.getString(Notification.EXTRA_SUMMARY_TEXT));
		// At 150 s plus the one-second tick, the position is 51 s into cue B. B runs from 100 to
		// 200, so the maximum is 100, the progress is 51 and the text reads "00:51".
		assertEquals("00:51", e.getString(Notification.EXTRA_INFO_TEXT));
		assertEquals(100, e.getInt(Notification.EXTRA_PROGRESS_MAX));
		assertEquals(51, e.getInt(Notification.EXTRA_PROGRESS));
		assertQueriesClosed();
	}

	@Test
	public void forwardAndBackSeekToTheNextAndPreviousCue() throws Exception {
		pollAt(150);
		device.tap("forward");
		device.await(() -> player.status().contains("\"elapsed\":\"200\""));
		device.tap("back");
		device.await(() -> player.status().contains("\"elapsed\":\"0\""));
		assertEquals(java.util.Arrays.asList("seek 2 200", "seek 2 0"), player.commands);
	}

	@Test
	public void nothingIsSentPastTheFirstAndLastCue() throws Exception {
		// At 250 s the current cue is C, the last one, so forward must send nothing; at 50 s it is
		// A, the first.
		pollAt(250);
		device.tap("forward");
		// settle leaves time for any command that should not be sent.
		device.settle();
		assertTrue(player.commands.isEmpty());
		pollAt(50);
		device.tap("back");
		device.settle();
		assertTrue(player.commands.isEmpty());
	}

	@Test
	public void anEmptyCueTableLeavesTheNotification() throws Exception {
		Notification shown = pollAt(150);
		// The table is emptied after one notification; the next tick's query returns no rows.
		cues.execSQL("DELETE FROM cue");
		// Moving the clock 1 s lets the next timer tick run.
		SystemClock.sleep(1000);
		device.settle();
		assertSame(shown, device.notification());
		assertQueriesClosed();
	}
}
