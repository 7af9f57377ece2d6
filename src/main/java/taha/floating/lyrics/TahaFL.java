/*
 * Packs the public track fields into a music metachanged broadcast. Callers fill Track, Album,
 * Artist, Duration and Position, then call Start. GetIntent returns the last intent built.
 * Initialize stores the BA that Start uses to record a failed send.
 */
package taha.floating.lyrics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import anywheresoftware.b4a.BA;

@BA.Version(1.0f)
@BA.ShortName("tahaFL")
@BA.Author("sample_dev")
public class TahaFL {
	private BA ba;
	public TahaFL() {}
	 public void Initialize(final BA ba, String EventName) {
	        this.ba = ba;
	     }
	public Context context;
	public String Track;
	public String Album;
	public String Artist;
	public long Duration;
	public long Position;
	
	/**
	 * Replaced on each Start call, and null before the first.
	 */
	private Intent intent;
	public Intent GetIntent()
	{
		return intent;
	}
	public void Start()
	{
			   // Broadcast the current track metadata as a music "metachanged" event
			   intent = new Intent();
			   intent.setAction("com.android.music.metachanged");
		        String sourceApp = "b4a.taha.volumio";
		        Bundle data = new Bundle();
		       data.putString("track", Track);
		        data.putString("artist", Artist);
		        data.putString("album", Album);
		        data.putLong("duration",  Duration);
		       data.putLong("position", Position);
		        // Playing is always reported as true, whatever the position.
		        data.putBoolean("playing", true);
		        data.putString("scrobbling_source", sourceApp);
				intent.putExtras(data);
		        try {
		        	BA.applicationContext.sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// The failure is printed and stored on the BA rather than thrown, so Start
					// returns normally.
					ba.setLastException(e);
				}
	}
}
