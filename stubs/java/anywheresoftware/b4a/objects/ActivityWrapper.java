// Stand-in for B4A's ActivityWrapper, written for this project: not the original.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.widget.FrameLayout;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.LayoutBuilder;

/**
 * An activity module's root panel. As in B4A, Activity_Create is raised after the first layout, so that the
 * designer scripts get the panel's real size; the module runs from then on.
 */
public class ActivityWrapper extends ViewWrapper<FrameLayout> {
	public boolean created;

	public ActivityWrapper(Activity activity, final BA ba, final boolean firstTime) {
		setObject(new FrameLayout(activity));
		activity.setContentView(getObject());
		getObject().post(() -> {
			ba.raiseEvent2(null, true, "activity_create", false, firstTime);
			created = true;
			ba.setActivityPaused(false);
		});
	}

	public void LoadLayout(String layout, BA ba) throws Exception {
		LayoutBuilder.loadLayout(layout, ba, getObject());
	}

	public void Finish() {
		((Activity) getObject().getContext()).finish();
	}
}
