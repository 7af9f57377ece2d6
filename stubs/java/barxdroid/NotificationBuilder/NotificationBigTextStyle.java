// Stand-in for the NotificationBuilder B4A library's big text style, written for this project: not the original.
package barxdroid.NotificationBuilder;

import android.app.Notification;

import anywheresoftware.b4a.BA;

public class NotificationBigTextStyle {
	private Notification.BigTextStyle style;

	public void Initialize(BA ba) {
		style = new Notification.BigTextStyle();
	}

	public void setBigText(String text) {
		style.bigText(text);
	}

	public void setBigContentTitle(String title) {
		style.setBigContentTitle(title);
	}

	public void setSummaryText(String text) {
		style.setSummaryText(text);
	}

	public Object getObject() {
		return style;
	}
}
