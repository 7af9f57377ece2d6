// Stand-in for the NotificationBuilder B4A library, written for this project on Notification.Builder: not the original.
package barxdroid.NotificationBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;

import anywheresoftware.b4a.BA;

public class NotificationBuilder {
	private static final String CHANNEL = "player";
	private Notification.Builder builder;
	private int defaults;

	private static Context context() {
		return BA.applicationContext;
	}

	private static NotificationManager manager() {
		return context().getSystemService(NotificationManager.class);
	}

	private static int drawable(String name) {
		return context().getResources().getIdentifier(name, "drawable", context().getPackageName());
	}

	public void Initialize(BA ba) {
		manager().createNotificationChannel(
				new NotificationChannel(CHANNEL, "Player", NotificationManager.IMPORTANCE_LOW));
		builder = new Notification.Builder(context(), CHANNEL);
		defaults = 0;
	}

	public void setAutoCancel(boolean value) {
		builder.setAutoCancel(value);
	}

	public void setSmallIcon(String drawableName) {
		builder.setSmallIcon(drawable(drawableName));
	}

	public void setShowTime(boolean value) {
		builder.setShowWhen(value);
	}

	private void setDefault(int flag, boolean value) {
		defaults = value ? defaults | flag : defaults & ~flag;
		builder.setDefaults(defaults);
	}

	public void setDefaultSound(boolean value) {
		setDefault(Notification.DEFAULT_SOUND, value);
	}

	public void setDefaultVibrate(boolean value) {
		setDefault(Notification.DEFAULT_VIBRATE, value);
	}

	public void setDefaultLight(boolean value) {
		setDefault(Notification.DEFAULT_LIGHTS, value);
	}

	/** The activity that a tap on the notification opens. */
	public void setActivity(BA ba, Object activity) {
		builder.setContentIntent(PendingIntent.getActivity(context(), 0, new Intent(context(), (Class<?>) activity),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/**
	 * An action button that broadcasts to the target module's receiver, TARGET$TARGET_BR, with the extra
	 * Notification_Action_Tag; each tag has its own request code, so that the actions keep their own extras.
	 */
	public void AddAction2(BA ba, String icon, String title, String tag, Object target) {
		Class<?> module = (Class<?>) target;
		Intent intent = new Intent().setClassName(context(), module.getName() + "$" + module.getSimpleName() + "_BR")
				.putExtra("Notification_Action_Tag", tag);
		PendingIntent pi = PendingIntent.getBroadcast(context(), tag.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.addAction(new Notification.Action.Builder(Icon.createWithResource(context(), drawable(icon)), title, pi)
				.build());
	}

	public void setOnGoingEvent(boolean value) {
		builder.setOngoing(value);
	}

	public void SetStyle(Object style) {
		builder.setStyle((Notification.Style) style);
	}

	public void setContentTitle(String text) {
		builder.setContentTitle(text);
	}

	public void setContentText(String text) {
		builder.setContentText(text);
	}

	public void setContentInfo(String text) {
		builder.setContentInfo(text);
	}

	public void setProgress(int max, int progress, boolean indeterminate) {
		builder.setProgress(max, progress, indeterminate);
	}

	public void Notify(BA ba, int id) {
		manager().notify(id, builder.build());
	}
}
