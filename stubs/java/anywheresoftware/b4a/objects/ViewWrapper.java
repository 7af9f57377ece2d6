// Stand-in for B4A's ViewWrapper, written for this project: not the original.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;

/** A view placed as in B4A's designer: left and top are its margins in the parent, all in pixels. */
public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
	private ViewGroup.MarginLayoutParams place() {
		getObject().requestLayout();
		return (ViewGroup.MarginLayoutParams) getObject().getLayoutParams();
	}

	public int getLeft() {
		return place().leftMargin;
	}

	public void setLeft(int left) {
		place().leftMargin = left;
	}

	public int getTop() {
		return place().topMargin;
	}

	public void setTop(int top) {
		place().topMargin = top;
	}

	public int getWidth() {
		return place().width;
	}

	public void setWidth(int width) {
		place().width = width;
	}

	public int getHeight() {
		return place().height;
	}

	public void setHeight(int height) {
		place().height = height;
	}
}
