/*
 * onCreate builds the BA for this activity and asks main to run the process globals, so main._host
 * and main._cuemode exist even when settings is created before the app has read its saved file.
 * _activity_create fills the views from those globals. _btsave_click refuses an empty address
 * before it changes any state.
 */
package b4a.taha.volumio;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ActivityWrapper;

/**
 * The player's address and cue mode. Saving keeps them in settings.txt in the internal folder (one value a line),
 * sets main's globals, starts noti and closes.
 */
public class settings extends android.app.Activity {
	public static settings mostCurrent;
	public static BA processBA;

	public static Class<?> getObject() {
		return settings.class;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mostCurrent = this;
		processBA = new BA(this, this, null, "b4a.taha.volumio", "b4a.taha.volumio.settings");
		processBA.loadHtSubs(this.getClass());
		// This runs the globals only once per process, so values that main has already read from
		// settings.txt are not reset here.
		main.initializeProcessGlobals();
		// main.isFirst is cleared by main's own onCreate, so when settings opens after main the
		// wrapper is not told this is a first time.
		_activity = new ActivityWrapper(this, processBA, main.isFirst);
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
public anywheresoftware.b4a.objects.ViewWrapper<android.widget.ScrollView> _svmain = null;
public anywheresoftware.b4a.objects.ViewWrapper<android.widget.Button> _btsave = null;
public anywheresoftware.b4a.objects.ViewWrapper<android.widget.EditText> _txthost = null;
public anywheresoftware.b4a.objects.ViewWrapper<android.widget.CheckBox> _chkcuemode = null;
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("laywidgetconfig",processBA);
// The "conf" layout is loaded inside the scroll view that laywidgetconfig creates, so _svmain must
// already be set by the line above.
anywheresoftware.b4a.keywords.LayoutBuilder.loadLayout("conf",processBA,mostCurrent._svmain.getObject());
mostCurrent._txthost.getObject().setText(main._host);
mostCurrent._chkcuemode.getObject().setChecked(main._cuemode);
return "";
}
public static String  _btsave_click() throws Exception{
anywheresoftware.b4a.objects.collections.List _saved = null;
String _host = mostCurrent._txthost.getObject().getText().toString().trim();
// An empty or all-space address shows a toast and returns before anything is saved, started or
// closed.
if ((_host).equals("")) {
anywheresoftware.b4a.keywords.Common.ToastMessageShow("Enter the player's address first.",anywheresoftware.b4a.keywords.Common.False);
return "";
 };
main._host = _host;
main._cuemode = mostCurrent._chkcuemode.getObject().isChecked();
_saved = new anywheresoftware.b4a.objects.collections.List();
_saved.Initialize();
// The order of the list is the file's format. main reads the first line as the host and the second
// as cue mode, which counts as on only when it equals "true".
_saved.Add((Object)(main._host));
_saved.Add((Object)(main._cuemode));
anywheresoftware.b4a.objects.streams.File.WriteList(anywheresoftware.b4a.objects.streams.File.getDirInternal(),"settings.txt",_saved);
// noti is started from here because the launcher that sent the user to settings did not start it.
anywheresoftware.b4a.keywords.Common.StartService(processBA,noti.getObject());
mostCurrent._activity.Finish();
return "";
}
}
