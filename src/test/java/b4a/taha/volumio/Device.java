package b4a.taha.volumio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android's part for the tests: a process started anew, each started activity and service handed its intent,
 * the notification's actions tapped, and the main looper run.
 */
class Device {
	final Application app = RuntimeEnvironment.getApplication();
	final List<Activity> activities = new ArrayList<>();
	ServiceController<noti> service;

	/** As in a new process: no module created and the process globals not run yet. */
	Device() throws Exception {
		Field run = main.class.getDeclaredField("processGlobalsRun");
		run.setAccessible(true);
		run.set(null, false);
		main.isFirst = true;
		noti.processBA = null;
	}

	/** The launcher started as from the home screen. */
	main start() {
		main m = Robolectric.buildActivity(main.class).setup().get();
		pump();
		return m;
	}

	/** A first start, with the address and cue mode typed into settings and saved as a user would. */
	settings startWith(String host, boolean cueMode) {
		start();
		settings s = (settings) activities.get(activities.size() - 1);
		s._txthost.getObject().setText(host);
		s._chkcuemode.getObject().setChecked(cueMode);
		s._btsave.getObject().performClick();
		pump();
		return s;
	}

	/** Runs the main looper and hands each started activity and service its intent, until none is left. */
	@SuppressWarnings("unchecked")
	void pump() {
		for (;;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null) {
				try {
					Class<Activity> c = (Class<Activity>) Class.forName(i.getComponent().getClassName());
					activities.add(Robolectric.buildActivity(c, i).setup().get());
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				continue;
			}
			i = shadowOf(app).getNextStartedService();
			if (i == null)
				return;
			if (service == null)
				service = Robolectric.buildService(noti.class, i).create();
			service.withIntent(i).startCommand(0, 0);
		}
	}

	Notification notification() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	void await(BooleanSupplier condition) {
		for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean(); sleep(10))
			if (System.nanoTime() > end)
				fail("timed out");
	}

	/** Runs the main looper for a while, for what must not happen. */
	void settle() {
		for (int i = 0; i < 50; i++)
			sleep(10);
	}

	private void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		pump();
	}

	/** One timer tick, and its reply shown. */
	Notification poll() {
		Notification before = notification();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> notification() != before);
		return notification();
	}

	/** The tags of the notification's actions, in order. */
	List<String> actions() {
		List<String> tags = new ArrayList<>();
		for (Notification.Action a : notification().actions)
			tags.add(shadowOf(a.actionIntent).getSavedIntent().getStringExtra("Notification_Action_Tag"));
		return tags;
	}

	/** Taps the action with this tag: Android broadcasts its intent to noti$noti_BR. */
	void tap(String tag) throws Exception {
		notification().actions[actions().indexOf(tag)].actionIntent.send();
		pump();
	}
}
