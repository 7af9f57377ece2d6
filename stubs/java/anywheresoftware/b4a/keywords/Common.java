// Stand-in for the B4A keywords (anywheresoftware.b4a.keywords.Common), written for this project: not the original.
package anywheresoftware.b4a.keywords;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.BA;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	/** Set from the display whenever a module's BA is made. */
	public static float Density = 1;

	public static void Log(String message) {
		Log.i("B4A", message);
	}

	public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
		java.text.NumberFormat f = java.text.NumberFormat.getInstance(BA.cul);
		f.setMinimumIntegerDigits(minimumIntegers);
		f.setMaximumFractionDigits(maximumFractions);
		return f.format(number);
	}

	public static void ToastMessageShow(String message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void StartActivity(BA mine, Object activity) {
		mine.context.startActivity(new Intent(mine.context, (Class<?>) activity));
	}

	public static void StartService(BA mine, Object service) {
		mine.context.startService(new Intent(mine.context, (Class<?>) service));
	}

	/**
	 * B4A starts the target service or activity when it is not running, but this stub never starts
	 * it.
	 */
	public static void CallSubDelayed(BA mine, Object component, String sub) {
		callDelayed(component, sub);
	}

	public static void CallSubDelayed2(BA mine, Object component, String sub, Object argument) {
		callDelayed(component, sub, argument);
	}

	/**
	 * Calls the sub of the component (a module class) on the main thread, through the module's static processBA: at
	 * once while it runs, else when it runs again. A module that has not been created yet gets no call.
	 */
	private static void callDelayed(final Object component, final String sub, final Object... params) {
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				BA target = (BA) ((Class<?>) component).getField("processBA").get(null);
				if (target != null)
					target.callWhenRunning(sub, params);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
