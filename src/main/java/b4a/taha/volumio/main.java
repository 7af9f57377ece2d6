package b4a.taha.volumio;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ActivityWrapper;

/**
 * The launcher. It holds the process globals that noti reads: the player's address, cue mode and where the cue
 * database is. On a first start, with no address saved, it opens settings; else it starts noti.
 */
public class main extends android.app.Activity {
	public static main mostCurrent;
	public static BA processBA;
	private static boolean processGlobalsRun = false;
	public static boolean isFirst = true;

	public static Class<?> getObject() {
		return main.class;
	}

	/** Runs the process globals of every module once per process. noti calls it by reflection. */
	public static void initializeProcessGlobals() {
		if (processGlobalsRun == false) {
			processGlobalsRun = true;
			try {
				main._process_globals();
				noti._process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		processBA = new BA(this, this, null, "b4a.taha.volumio", "b4a.taha.volumio.main");
		processBA.loadHtSubs(this.getClass());
		initializeProcessGlobals();
		_activity = new ActivityWrapper(this, processBA, isFirst);
		isFirst = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (_activity.created)
			processBA.setActivityPaused(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		processBA.setActivityPaused(true);
	}

public ActivityWrapper _activity = null;
public anywheresoftware.b4a.objects.ViewWrapper<android.widget.TextView> _lblnowplaying = null;
public anywheresoftware.b4a.objects.ViewWrapper<android.widget.Button> _btsettings = null;
public static String _host = "";
public static boolean _cuemode = false;
public static String _databasefilename = "";
public static String _databasedirectory = "";
public static taha.floating.lyrics.TahaFL _fl = null;
public static String  _process_globals() throws Exception{
_host = "";
_cuemode = anywheresoftware.b4a.keywords.Common.False;
_databasefilename = "cue.db";
_databasedirectory = anywheresoftware.b4a.objects.streams.File.getDirInternal();
_fl = new taha.floating.lyrics.TahaFL();
return "";
}
/**
 * Reads the saved settings and makes the cue database on the process's first start, then shows the now-playing
 * screen and either asks for the player's address or starts polling it.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.objects.collections.List _saved = null;
anywheresoftware.b4a.sql.SQL _database = null;
if (_firsttime) {
if (anywheresoftware.b4a.objects.streams.File.Exists(anywheresoftware.b4a.objects.streams.File.getDirInternal(),"settings.txt")) {
_saved = anywheresoftware.b4a.objects.streams.File.ReadList(anywheresoftware.b4a.objects.streams.File.getDirInternal(),"settings.txt");
_host = BA.ObjectToString(_saved.Get((int) (0)));
_cuemode = BA.ObjectToString(_saved.Get((int) (1))).equals("true");
 };
_database = new anywheresoftware.b4a.sql.SQL();
_database.Initialize(_databasefilename,_databasedirectory,anywheresoftware.b4a.keywords.Common.True);
_database.ExecNonQuery("CREATE TABLE IF NOT EXISTS cue (start2 INTEGER, song TEXT, artist TEXT, album TEXT)");
_database.Close();
 };
mostCurrent._activity.LoadLayout("src",processBA);
if ((_host).equals("")) {
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,settings.getObject());
 }else {
anywheresoftware.b4a.keywords.Common.StartService(processBA,noti.getObject());
 };
return "";
}
public static String  _btsettings_click() throws Exception{
anywheresoftware.b4a.keywords.Common.StartActivity(processBA,settings.getObject());
return "";
}
/**
 * noti calls this after each notification it shows: the now-playing line, and the track's metadata handed to
 * tahaFL with the times in ms.
 */
public static String  _dataread() throws Exception{
anywheresoftware.b4a.objects.collections.Map _status = noti._playerstatus;
mostCurrent._lblnowplaying.getObject().setText(BA.ObjectToString(_status.Get((Object)("currentsong")))+" - "+BA.ObjectToString(_status.Get((Object)("currentartist")))+"\n"+BA.ObjectToString(_status.Get((Object)("currentalbum"))));
_fl.Initialize(processBA,"fl");
_fl.Track = BA.ObjectToString(_status.Get((Object)("currentsong")));
_fl.Artist = BA.ObjectToString(_status.Get((Object)("currentartist")));
_fl.Album = BA.ObjectToString(_status.Get((Object)("currentalbum")));
_fl.Duration = _milliseconds(_status.Get((Object)("time")));
_fl.Position = _milliseconds(_status.Get((Object)("elapsed")));
_fl.Start();
return "";
}
/** A status time in seconds as ms; the player leaves a time empty when it has none. */
public static long  _milliseconds(Object _seconds) throws Exception{
if ((_seconds).equals((Object)(""))) {
return 0;
 };
return (long) (BA.ObjectToNumber(_seconds)*1000);
}
}
