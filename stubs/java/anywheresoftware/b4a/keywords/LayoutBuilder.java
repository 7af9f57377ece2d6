// Stand-in for B4A's LayoutBuilder, written for this project: not the original.
package anywheresoftware.b4a.keywords;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

/** Loads a layout (res/layout/NAME.xml), runs its designer script (designerscripts.LS_NAME) and binds its views. */
public class LayoutBuilder {
	public static class ViewWrapperAndAnchor {
		public final ViewWrapper<View> vw = new ViewWrapper<>();
	}

	private static int width, height;
	private static float scale;
	private static double autoScale = 1;

	/**
	 * Inflates the layout into parent, runs LS_general with the parent's size, sets the module's field _NAME of each
	 * view with an id and raises NAME_click in the module when the view is clicked.
	 */
	public static LinkedHashMap<String, ViewWrapperAndAnchor> loadLayout(String layout, final BA ba, ViewGroup parent)
			throws Exception {
		Resources res = parent.getResources();
		View root = LayoutInflater.from(parent.getContext()).inflate(
				res.getIdentifier(layout, "layout", parent.getContext().getPackageName()), parent, false);
		parent.addView(root);
		LinkedHashMap<String, ViewWrapperAndAnchor> views = new LinkedHashMap<>();
		collect(root, views);
		width = size(parent, true);
		height = size(parent, false);
		scale = Common.Density;
		autoScale = 1;
		Class<?> module = Class.forName(ba.className);
		Class.forName(module.getPackage().getName() + ".designerscripts.LS_" + layout)
				.getMethod("LS_general", LinkedHashMap.class, int.class, int.class, float.class)
				.invoke(null, views, width, height, scale);
		for (Map.Entry<String, ViewWrapperAndAnchor> e : views.entrySet()) {
			final String name = e.getKey();
			ViewWrapper<View> vw = e.getValue().vw;
			try {
				module.getField("_" + name).set(ba.target, vw);
			} catch (NoSuchFieldException notBound) {
				// the module does not name this view
			}
			// Only Click is wired here, while B4A also wires the other view events, such as
			// LongClick.
			if (ba.subExists(name + "_click"))
				vw.getObject().setOnClickListener(v -> ba.raiseEvent(v, name + "_click"));
		}
		return views;
	}

	private static void collect(View v, LinkedHashMap<String, ViewWrapperAndAnchor> views) {
		if (v.getId() != View.NO_ID) {
			ViewWrapperAndAnchor w = new ViewWrapperAndAnchor();
			w.vw.setObject(v);
			views.put(v.getResources().getResourceEntryName(v.getId()).toLowerCase(BA.cul), w);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), views);
	}

	/** The size set for the view, else its laid out size, else its parent's, else the display's. */
	private static int size(View v, boolean horizontal) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		int s = lp == null ? 0 : horizontal ? lp.width : lp.height;
		if (s <= 0)
			s = horizontal ? v.getWidth() : v.getHeight();
		if (s > 0)
			return s;
		if (v.getParent() instanceof View)
			return size((View) v.getParent(), horizontal);
		DisplayMetrics m = v.getResources().getDisplayMetrics();
		return horizontal ? m.widthPixels : m.heightPixels;
	}

	/** The designer's auto scale: 1 + rate * ((width + height) / ((320 + 480) * scale) - 1). */
	public static void setScaleRate(double rate) {
		autoScale = 1 + rate * ((width + height) / ((320 + 480) * (double) scale) - 1);
	}

	/**
	 * B4A also scales each view's text size, but this stub changes only the position and size.
	 */
	public static void scaleAll(LinkedHashMap<String, ViewWrapperAndAnchor> views) {
		for (ViewWrapperAndAnchor w : views.values()) {
			w.vw.setLeft((int) (w.vw.getLeft() * autoScale));
			w.vw.setTop((int) (w.vw.getTop() * autoScale));
			w.vw.setWidth((int) (w.vw.getWidth() * autoScale));
			w.vw.setHeight((int) (w.vw.getHeight() * autoScale));
		}
	}
}
