// Stand-in for B4A's ServiceHelper, written for this project: not the original.
package anywheresoftware.b4a.objects;

import android.app.Service;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
	public ServiceHelper(Service service) {
	}

	public static void init() {
	}

	/** B4A holds services back until its Starter service has run; this project has no Starter, so none waits. */
	public static class StarterHelper {
		public static Runnable waitForLayout;

		public static boolean startFromServiceCreate(BA ba, boolean wait) {
			return true;
		}

		public static boolean onStartCommand(BA ba) {
			return true;
		}
	}
}
