/*
 * Places two views for a config layout: btsave sits on the bottom edge with a 5-unit scaled margin
 * on each side, and svmain fills the space above it. It sets a scale rate but never calls
 * scaleAll.
 */
package b4a.taha.volumio.designerscripts;

import anywheresoftware.b4a.keywords.LayoutBuilder;

import java.util.LinkedHashMap;

public class LS_laywidgetconfig{

public static void LS_general(LinkedHashMap<String, LayoutBuilder.ViewWrapperAndAnchor> views, int width, int height, float scale) {
		LayoutBuilder.setScaleRate(0.3);
views.get("btsave").vw.setTop((int)((1d * height) - (views.get("btsave").vw.getHeight())));
views.get("btsave").vw.setLeft((int)((5d * scale)));
// With width 400 and scale 2, the button is 400 - 10 - 10 = 380 wide.
views.get("btsave").vw.setWidth((int)((1d * width) - (5d * scale) - (5d * scale)));
views.get("svmain").vw.setTop((int)((0d)));
// This reads btsave's top, so btsave must be placed first; with height 800 and a 50-high button,
// svmain gets height 750.
views.get("svmain").vw.setHeight((int)((views.get("btsave").vw.getTop()) - (0d)));
views.get("svmain").vw.setLeft((int)((0d)));
views.get("svmain").vw.setWidth((int)((1d * width) - (0d)));
}
}
