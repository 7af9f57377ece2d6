/*
 * Lays out the conf screen: it sets a scale rate of 0.3, scales every view, then stretches label1
 * to the full width, after scaling so the width stays.
 */
package b4a.taha.volumio.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_conf{

public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3);
LayoutBuilder.scaleAll(views);
views.get("label1").vw.setWidth((int)(1d * width));
}
}
