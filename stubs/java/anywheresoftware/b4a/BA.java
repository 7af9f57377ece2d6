// Stand-in for the B4A runtime's BA, written for this project from its callers: not the original library.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import anywheresoftware.b4a.keywords.Common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One module's link to Android: its context, its subs (found by reflection) and whether it runs. */
public class BA {
	@Retention(RetentionPolicy.RUNTIME) public @interface Version { float value(); }
	@Retention(RetentionPolicy.RUNTIME) public @interface Author { String value(); }
	@Retention(RetentionPolicy.RUNTIME) public @interface ShortName { String value(); }

	public static Context applicationContext;
	public static final Locale cul = Locale.US;
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static final Set<List<Object>> runningTasks = ConcurrentHashMap.newKeySet();

	public final Context context;
	/** The object whose subs are raised; null where they are static. */
	public final Object target;
	public final String className;
	public HashMap<String, Method> htSubs;
	public Service service;
	private boolean paused = true;
	private Exception lastException;
	/** Delayed calls that wait for the module to run again, the newest of each sub. */
	private final Map<String, Object[]> waiting = new LinkedHashMap<>();

	public BA(Context context, Object target, Object unused, String packageName, String className) {
		this.context = context;
		this.target = target;
		this.className = className;
		applicationContext = context.getApplicationContext();
		Common.Density = context.getResources().getDisplayMetrics().density;
	}

	/** Subs are the methods whose names start with '_'; their keys are the names without it. */
	public void loadHtSubs(Class<?> c) {
		htSubs = new HashMap<>();
		for (Method m : c.getDeclaredMethods())
			if (m.getName().startsWith("_"))
				htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
	}

	/**
	 * This stub always gives false, while B4A gives true when the app runs in its rapid debug
	 * shell.
	 */
	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/** Calls the sub on this thread; while the module is paused only when allowDuringPause is set. */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
			Object... params) {
		Method m = htSubs.get(event.toLowerCase(cul));
		if (m == null) {
			if (throwErrorIfMissingSub)
				throw new RuntimeException("Sub " + event + " was not found.");
			return null;
		}
		if (paused && !allowDuringPause)
			return null;
		try {
			return m.invoke(target, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
			final boolean throwErrorIfMissingSub, final Object[] params) {
		new Handler(Looper.getMainLooper()).post(() -> raiseEvent2(sender, false, event, throwErrorIfMissingSub, params));
	}

	/** Runs the sub now, or keeps the call until the module runs again. */
	public void callWhenRunning(String sub, Object[] params) {
		if (paused)
			waiting.put(sub, params);
		else
			raiseEvent(null, sub, params);
	}

	/** This project installs no hooks. */
	public boolean runHook(String hook, Object module, Object[] params) {
		return false;
	}

	public void setActivityPaused(boolean value) {
		paused = value;
		if (value)
			return;
		List<Map.Entry<String, Object[]>> calls = new ArrayList<>(waiting.entrySet());
		waiting.clear();
		for (Map.Entry<String, Object[]> call : calls)
			raiseEvent(null, call.getKey(), call.getValue());
	}

	public boolean isActivityPaused() {
		return paused;
	}

	public boolean subExists(String sub) {
		return htSubs.containsKey(sub.toLowerCase(cul));
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return lastException;
	}

	public static void LogInfo(String message) {
		Log.i("B4A", message);
	}

	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static String NumberToString(double d) {
		return d == (long) d ? Long.toString((long) d) : Double.toString(d);
	}

	public static double ObjectToNumber(Object o) {
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
	}

	/** The index of the first value equal to test, or -1. */
	public static int switchObjectToInt(Object test, Object... values) {
		return Arrays.asList(values).indexOf(test);
	}

	public static void submitRunnable(final Runnable r, Object container, int taskId) {
		final List<Object> task = Arrays.asList(container, taskId);
		runningTasks.add(task);
		pool.execute(() -> {
			try {
				r.run();
			} finally {
				runningTasks.remove(task);
			}
		});
	}

	public static boolean isTaskRunning(Object container, int taskId) {
		return runningTasks.contains(Arrays.asList(container, taskId));
	}
}
