/*
 * Android service that polls a music player's HTTP interface once a second and mirrors the
 * player's status in a notification with back, play/pause and forward actions. onCreate builds the
 * process-wide runtime on first creation and raises service_create, which sets up the timer, the
 * status map and the database. Each start intent passes through onStartCommand and handleStart
 * into Service_Start, which dispatches a tapped action and enables the timer. Every Timer1_Tick
 * downloads the status, and JobDone parses it into playerStatus, rebuilds and posts the
 * notification, and calls main's DataRead. In cue mode, JobDone also reads cue start times from
 * the cue table, and the click handlers seek between those cues instead of changing tracks.
 */
package b4a.taha.volumio;

import android.app.Service;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ServiceHelper;

public class noti extends Service {
	/**
	 * Starts the service for each broadcast it receives, stores the broadcast as an extra, and
	 * lets handleStart hand the original intent to service_start.
	 */
	public static class noti_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			android.content.Intent in = new android.content.Intent(context, noti.class);
			// A null broadcast still starts the service, only without the extra, so handleStart
			// falls back to the starting intent itself.
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
		    context.startService(in);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; the static subs reach main through it
     * (mostCurrent._main), so they need a created service.
     */
    static noti mostCurrent;
	/**
	 * Shared by the whole process and built only once, so a service recreated after onDestroy
	 * reuses it and skips the global setup in onCreate.
	 */
	public static BA processBA;
    private ServiceHelper _service;

    /**
     * Returned class is the event target for every HttpJob here and the target of the
     * notification's actions.
     */
    public static Class<?> getObject() {
        return noti.class;
    }
    
	@Override
	public void onCreate() {
		mostCurrent = this;
		// Runs only for the first creation in a process; later creations reuse the existing
		// runtime and its loaded subs.
		if (processBA == null) {
		    processBA = new BA(this, null, null, "b4a.taha.volumio", "b4a.taha.volumio.noti");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
		    try {
                // Calls main's static initializeProcessGlobals by reflection; any failure is
                // rethrown unchecked, so creation aborts instead of running with uninitialized
                // globals.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Registers this class's subs so that raiseEvent and the htSubs lookup in handleStart
            // can find service_create, service_start and the rest.
            processBA.loadHtSubs(this.getClass());
		    ServiceHelper.init();
		}
        // Each service instance gets its own helper, even when processBA is reused.
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "b4a.taha.volumio.noti", processBA,  _service, Common.Density);
        }
        // When this returns false, service_create is not raised here; onStartCommand's else branch
        // raises it together with the first start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("** Service (noti) Create **");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		@Override
		public void onStart(android.content.Intent intent, int startId) {
			// Legacy entry point; forwards to onStartCommand with zero flags and start id.
			onStartCommand(intent, 0, 0);
		}
		public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
			// When the starter reports ready, the start is handled at once; otherwise a runnable
			// that raises service_create and then handleStart is stored in
			// StarterHelper.waitForLayout instead of being run here, which keeps create ahead of
			// start.
			if (ServiceHelper.StarterHelper.onStartCommand(processBA)) {
				handleStart(intent);
			}
			else {
				ServiceHelper.StarterHelper.waitForLayout = new Runnable() {
					public void run() {
						processBA.setActivityPaused(false);
                        BA.LogInfo("** Service (noti) Create **");
                        processBA.raiseEvent(null, "service_create");
						handleStart(intent);
					}
				};
			}
			processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
			// Android does not recreate this service on its own after its process is killed;
			// polling resumes only with a new start.
			return android.app.Service.START_NOT_STICKY;
		}
        public void onTaskRemoved(android.content.Intent rootIntent) {
            super.onTaskRemoved(rootIntent);
        }
		private void handleStart(android.content.Intent intent) {
			BA.LogInfo("** Service (noti) Start **");
			// Nothing is raised when service_start is not registered; its parameter count decides
			// whether an IntentWrapper is passed.
			java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
		    if (startEvent != null) {
		    	if (startEvent.getParameterTypes().length > 0) {
		    		anywheresoftware.b4a.objects.IntentWrapper iw = new anywheresoftware.b4a.objects.IntentWrapper();
		    		// Unwraps the broadcast that noti_BR stored; when intent is null the wrapper
		    		// is passed without an object.
		    		if (intent != null) {
                        if (intent.hasExtra("b4a_internal_intent"))
                            iw.setObject((android.content.Intent) intent.getParcelableExtra("b4a_internal_intent"));
                        else
		    			    iw.setObject(intent);
                    }
		    		processBA.raiseEvent(null, "service_start", iw);
		    	}
		    	else {
		    		processBA.raiseEvent(null, "service_start");
		    	}
		    }
		}
	
	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
		// Binding is not supported; the service runs only through start intents.
		return null;
	}
	@Override
	public void onDestroy() {
        // service_destroy runs before the references below are cleared, and processBA itself is
        // kept for a later onCreate.
        BA.LogInfo("** Service (noti) Destroy **");
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * 1000 ms timer that raises Timer1_Tick; it is enabled on every start and disabled in
 * service_destroy.
 */
public static anywheresoftware.b4a.objects.Timer _timer = null;
public b4a.taha.volumio.main _main = null;
/**
 * Holds the player status from the last successful poll; play_click and _seekto read its "state"
 * and "song" entries.
 */
public static anywheresoftware.b4a.objects.collections.Map _playerstatus = null;
public static anywheresoftware.b4a.sql.SQL _database = null;
/**
 * Cue start times in seconds, one per cue row, refilled in JobDone on each cue-mode poll.
 */
public static anywheresoftware.b4a.objects.collections.List _cuestarts = null;
/**
 * Duration of each cue: the gap to the following start, plus, while playing, the track time minus
 * the last start.
 */
public static anywheresoftware.b4a.objects.collections.List _cuedurations = null;
/**
 * Index of the cue being played, updated only by cue-mode polls while the state is "play"; next
 * and previous step from it.
 */
public static int _currentcue = 0;
public b4a.taha.volumio.httputils2service _httpservice = null;
public b4a.taha.volumio.listener _listener = null;
public static barxdroid.NotificationBuilder.NotificationBigTextStyle _bigtextstyle = null;
public static barxdroid.NotificationBuilder.NotificationBuilder _notificationbuilder = null;
public b4a.taha.volumio.settings _settings = null;
/**
 * Sends a seek for the current song to newPosition seconds; %20 encodes the spaces, e.g. 95 gives
 * ...cmd=seek%20<song>%2095. The job is named "Job" with this service as target, the same as the
 * status poll.
 */
public static String  _seekto(int _newposition) throws Exception{
b4a.taha.volumio.httpjob _job = null;
 //BA.debugLine="Sub SeekTo(NewPosition As Int)";
 //BA.debugLine="Dim job As HttpJob";
_job = new b4a.taha.volumio.httpjob();
 //BA.debugLine="job.Initialize(\"Job\",Me)";
_job._initialize(processBA,"Job",noti.getObject());
 //BA.debugLine="job.sendCommand(\"http://\" & main.host & \"/command/?cmd=\"&\"seek\" & \"%20\"&playerStatus.Get(\"song\")&\"%20\" & NewPosition,\"\")";
_job.sendCommand("http://"+mostCurrent._main._host+"/command/?cmd="+"seek"+"%20"+BA.ObjectToString(_playerstatus.Get((Object)("song")))+"%20"+BA.NumberToString(_newposition),"");
 //BA.debugLine="End Sub";
return "";
}
/**
 * Handles each finished job. The builder and big-text style are reset to a "stopped" text with a
 * back action before success is checked, so every poll starts from the same base. The response is
 * wrapped in brackets so a single JSON object parses as a one-element array, e.g. {"state":"play"}
 * becomes [{"state":"play"}]; an empty array returns without posting. A failed job posts nothing.
 */
public static String  _jobdone(b4a.taha.volumio.httpjob _job) throws Exception{
// Whole seconds played; stays 0 when "elapsed" is an empty string.
int _trackelapsed = 0;
String _response = "";
anywheresoftware.b4a.objects.collections.List _jsonarray = null;
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
// Shared index for the three loops below.
int _a = 0;
anywheresoftware.b4a.sql.SQL.CursorWrapper _cw = null;
int _num = 0;
// Starts at 0, so the first cue is chosen when elapsed has not passed any later start.
int _cueindex = 0;
 //BA.debugLine="Sub JobDone(Job As HttpJob)";
 //BA.debugLine="Dim trackelapsed As Int";
_trackelapsed = 0;
 //BA.debugLine="notificationBuilder.Initialize(Application)";
_notificationbuilder.Initialize(processBA);
 //BA.debugLine="notificationBuilder.setAutoCancel(False)";
_notificationbuilder.setAutoCancel(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="notificationBuilder.setSmallIcon(\"icon\")";
_notificationbuilder.setSmallIcon("icon");
 //BA.debugLine="notificationBuilder.setShowTime(False)";
_notificationbuilder.setShowTime(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="notificationBuilder.setDefaultSound(False)";
_notificationbuilder.setDefaultSound(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="notificationBuilder.setDefaultVibrate(False)";
_notificationbuilder.setDefaultVibrate(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="notificationBuilder.setDefaultLight(False)";
_notificationbuilder.setDefaultLight(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="notificationBuilder.setActivity(Application,noti)";
_notificationbuilder.setActivity(processBA,noti.getObject());
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"back\"";
_notificationbuilder.AddAction2(processBA,"back","","back",noti.getObject());
 //BA.debugLine="notificationBuilder.setActivity(Application,main)";
_notificationbuilder.setActivity(processBA,mostCurrent._main.getObject());
 //BA.debugLine="notificationBuilder.setOnGoingEvent(False)";
_notificationbuilder.setOnGoingEvent(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="bigTextStyle.Initialize(Application)";
_bigtextstyle.Initialize(processBA);
 //BA.debugLine="bigTextStyle.setBigText(\"Player stopped. Press pla";
_bigtextstyle.setBigText("Player stopped. Press play button below.");
 //BA.debugLine="bigTextStyle.setBigContentTitle(\"Audioward\")";
_bigtextstyle.setBigContentTitle("Audioward");
 //BA.debugLine="notificationBuilder.SetStyle(bigTextStyle.getObje";
_notificationbuilder.SetStyle(_bigtextstyle.getObject());
 //BA.debugLine="Dim jsonArray As List";
_jsonarray = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLine="Dim parser As JSONParser";
_parser = new anywheresoftware.b4a.objects.collections.JSONParser();
 //BA.debugLine="If Job.JobSuccess Then";
if (_job.JobSuccess) { 
 //BA.debugLine="Dim response As String = \"[\" & Job.GetResponse &";
_response = "["+_job.GetResponse()+"]";
 //BA.debugLine="Job.Close";
_job.Close();
 //BA.debugLine="parser.Initialize(response)";
_parser.Initialize(_response);
 //BA.debugLine="jsonArray = parser.NextArray";
_jsonarray = _parser.NextArray();
 //BA.debugLine="If jsonArray.Size = 0 Then";
if (_jsonarray.getSize()==0) { 
 //BA.debugLine="Return";
if (true) return "";
 };
 //BA.debugLine="For a =0 To jsonArray.Size-1";
{
// Each element overwrites playerStatus, so only the last one remains; for the bracket-wrapped
// response that is the single status object.
final int step27 = 1;
final int limit27 = (int) (_jsonarray.getSize()-1);
_a = (int) (0) ;
// Step is fixed at 1, so only the ascending test applies, and the limit is computed once before
// the loop.
for (;(step27 > 0 && _a <= limit27) || (step27 < 0 && _a >= limit27) ;_a = ((int)(0 + _a + step27))  ) {
 //BA.debugLine="playerStatus = jsonArray.Get(a)";
_playerstatus.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_jsonarray.Get(_a)));
 }
};
 //BA.debugLine="If playerStatus.Get(\"elapsed\") <> \"\" Then";
if ((_playerstatus.Get((Object)("elapsed"))).equals((Object)("")) == false) { 
 //BA.debugLine="trackelapsed = playerStatus.Get(\"elapsed\")";
_trackelapsed = (int) (BA.ObjectToNumber(_playerstatus.Get((Object)("elapsed"))));
 };
 //BA.debugLine="If main.cueMode = False Then";
if (mostCurrent._main._cuemode==anywheresoftware.b4a.keywords.Common.False) { 
 //BA.debugLine="If playerStatus.Get(\"state\") = \"play\" Then";
if ((_playerstatus.Get((Object)("state"))).equals((Object)("play"))) { 
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"p";
_notificationbuilder.AddAction2(processBA,"pause","","play",noti.getObject());
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"";
_notificationbuilder.AddAction2(processBA,"forward","","forward",noti.getObject());
 //BA.debugLine="bigTextStyle.setBigContentTitle(playerStatus.G";
_bigtextstyle.setBigContentTitle(BA.ObjectToString(_playerstatus.Get((Object)("currentsong"))));
 //BA.debugLine="bigTextStyle.setSummaryText(playerStatus.Get(\"";
_bigtextstyle.setSummaryText(BA.ObjectToString(_playerstatus.Get((Object)("currentartist"))));
 //BA.debugLine="bigTextStyle.setBigText(playerStatus.Get(\"curr";
_bigtextstyle.setBigText(BA.ObjectToString(_playerstatus.Get((Object)("currentalbum"))));
 //BA.debugLine="notificationBuilder.setContentTitle(playerStat";
_notificationbuilder.setContentTitle(BA.ObjectToString(_playerstatus.Get((Object)("currentsong"))));
 //BA.debugLine="notificationBuilder.setContentText(playerStatus";
_notificationbuilder.setContentText(BA.ObjectToString(_playerstatus.Get((Object)("currentalbum"))));
 //BA.debugLine="notificationBuilder.setProgress(playerStatus.G";
_notificationbuilder.setProgress((int) (BA.ObjectToNumber(_playerstatus.Get((Object)("time")))),(int) (BA.ObjectToNumber(_playerstatus.Get((Object)("elapsed")))),anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="notificationBuilder.setContentInfo(formatTime(p";
_notificationbuilder.setContentInfo(_formattime((int) (BA.ObjectToNumber(_playerstatus.Get((Object)("elapsed"))))));
 }else {
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"p";
_notificationbuilder.AddAction2(processBA,"play","","play",noti.getObject());
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"";
_notificationbuilder.AddAction2(processBA,"forward","","forward",noti.getObject());
 };
 }else {
 //BA.debugLine="Dim cw As Cursor";
_cw = new anywheresoftware.b4a.sql.SQL.CursorWrapper();
 //BA.debugLine="cw=database.ExecQuery(\"Select * from cue\")";
_cw.setObject(_database.ExecQuery("Select * from cue"));
 //BA.debugLine="If cw.RowCount = 0 Then";
if (_cw.getRowCount()==0) { 
// Closes the cursor before leaving when the cue table is empty; no notification is posted in that
// case.
_cw.Close();
 //BA.debugLine="Return";
if (true) return "";
 };
 //BA.debugLine="cueStarts.Initialize";
_cuestarts.Initialize();
 //BA.debugLine="cueDurations.Initialize";
_cuedurations.Initialize();
 //BA.debugLine="For a =0 To cw.RowCount-1";
{
// Reads column start2 of every row into cueStarts in the order the query returns the rows.
final int step51 = 1;
final int limit51 = (int) (_cw.getRowCount()-1);
_a = (int) (0) ;
for (;(step51 > 0 && _a <= limit51) || (step51 < 0 && _a >= limit51) ;_a = ((int)(0 + _a + step51))  ) {
 //BA.debugLine="cw.Position=a";
_cw.setPosition(_a);
 //BA.debugLine="Dim num As Int = cw.GetInt(\"start2\")";
_num = _cw.GetInt("start2");
 //BA.debugLine="cueStarts.Add(num)";
_cuestarts.Add((Object)(_num));
 }
};
 //BA.debugLine="For a =1 To cw.RowCount-1";
{
// Starting at index 1, each pass adds the gap start[a] - start[a-1] as the duration of cue a-1 and
// keeps the highest a whose start lies before trackelapsed. With starts 0, 180, 400 and elapsed
// 250, the durations are 180 and 220 and cueindex is 1. With a single row, the loop does not run.
final int step57 = 1;
final int limit57 = (int) (_cw.getRowCount()-1);
_a = (int) (1) ;
for (;(step57 > 0 && _a <= limit57) || (step57 < 0 && _a >= limit57) ;_a = ((int)(0 + _a + step57))  ) {
 //BA.debugLine="Dim num As Int = cueStarts.Get(a) - cueStarts.G";
_num = (int) (BA.ObjectToNumber(_cuestarts.Get(_a))-BA.ObjectToNumber(_cuestarts.Get((int) (_a-1))));
 //BA.debugLine="cueDurations.Add(num)";
_cuedurations.Add((Object)(_num));
 // remember the last cue that starts before the elapsed time
if (_trackelapsed>BA.ObjectToNumber(_cuestarts.Get(_a))) { 
// The test is strict, so at exactly a cue's start the previous cue is still chosen: elapsed 180
// with a start of 180 gives index 0.
_cueindex = _a;};
 }
};
 //BA.debugLine="If playerStatus.Get(\"state\") = \"play\" Then";
if ((_playerstatus.Get((Object)("state"))).equals((Object)("play"))) { 
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"pa";
_notificationbuilder.AddAction2(processBA,"pause","","play",noti.getObject());
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"fo";
_notificationbuilder.AddAction2(processBA,"forward","","forward",noti.getObject());
 // move to the cue being played and keep it as the current one
_cw.setPosition(_cueindex);
// With starts 0, 180, 400, time 600 and elapsed 250, the last duration added is 600 - 400 = 200
// and the current cue is 1. Its content info is formatTime(70) = "01:10", its progress is (250 -
// 180) / 220 * 100 = 31.8, cut to 31 of 100, and its title reads "song (2/3)" from the cursor row
// at index 1.
_currentcue = _cueindex;
 //BA.debugLine="cueDurations.Add(playerStatus.Get(\"time\") - cueS";
_cuedurations.Add((Object)(BA.ObjectToNumber(_playerstatus.Get((Object)("time")))-BA.ObjectToNumber(_cuestarts.Get((int) (_cw.getRowCount()-1)))));
 //BA.debugLine="notificationBuilder.setContentInfo(formatTime(";
_notificationbuilder.setContentInfo(_formattime((int) (_trackelapsed-BA.ObjectToNumber(_cuestarts.Get(_currentcue)))));
 //BA.debugLine="notificationBuilder.setProgress(100,(trackelapse";
_notificationbuilder.setProgress((int) (100),(int) ((_trackelapsed-BA.ObjectToNumber(_cuestarts.Get(_currentcue)))/(double)BA.ObjectToNumber(_cuedurations.Get(_currentcue))*100),anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="notificationBuilder.setContentText(cw.GetString";
_notificationbuilder.setContentText(_cw.GetString("album"));
 //BA.debugLine="notificationBuilder.setContentTitle(cw.GetStrin";
_notificationbuilder.setContentTitle(_cw.GetString("song")+" ("+BA.NumberToString(_currentcue+1)+"/"+BA.NumberToString(_cw.getRowCount())+")");
 //BA.debugLine="bigTextStyle.setBigContentTitle(cw.GetString(\"s";
_bigtextstyle.setBigContentTitle(_cw.GetString("song")+" ("+BA.NumberToString(_currentcue+1)+"/"+BA.NumberToString(_cw.getRowCount())+")");
 //BA.debugLine="bigTextStyle.setSummaryText(cw.GetString(\"artis";
_bigtextstyle.setSummaryText(_cw.GetString("artist"));
 //BA.debugLine="bigTextStyle.setBigText(cw.GetString(\"album\"))";
_bigtextstyle.setBigText(_cw.GetString("album"));
 }else {
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"pl";
_notificationbuilder.AddAction2(processBA,"play","","play",noti.getObject());
 //BA.debugLine="notificationBuilder.AddAction2(Application, \"fo";
_notificationbuilder.AddAction2(processBA,"forward","","forward",noti.getObject());
 };
// The cursor is closed only after the GetString calls above have read the current cue's row; the
// notification is then posted under id 1 and main's DataRead is queued.
_cw.Close();
 };
 //BA.debugLine="notificationBuilder.Notify(Application, 1)";
_notificationbuilder.Notify(processBA,(int) (1));
 //BA.debugLine="CallSubDelayed(main,\"DataRead\")";
anywheresoftware.b4a.keywords.Common.CallSubDelayed(processBA,(Object)(mostCurrent._main.getObject()),"DataRead");
 };
 //BA.debugLine="End Sub";
return "";
}
/**
 * In cue mode, seeks to the next cue's start, e.g. from cue 1 with starts 0, 180, 400 to 400; at
 * the last cue nothing is sent. Otherwise it asks the player for the next track.
 */
public static String  _next_click() throws Exception{
b4a.taha.volumio.httpjob _job = null;
 //BA.debugLine="Sub next_Click";
 //BA.debugLine="If main.cueMode = True Then";
if (mostCurrent._main._cuemode==anywheresoftware.b4a.keywords.Common.True) { 
 // only seek when there is a following cue
if (_currentcue+1<_cuestarts.getSize()) { 
 //BA.debugLine="SeekTo(cueStarts.Get(currentCue+1))";
_seekto((int) (BA.ObjectToNumber(_cuestarts.Get((int) (_currentcue+1)))));
 };
 }else {
 //BA.debugLine="Dim job As HttpJob";
_job = new b4a.taha.volumio.httpjob();
 //BA.debugLine="job.Initialize(\"Job\",noti)";
_job._initialize(processBA,"Job",noti.getObject());
 //BA.debugLine="job.sendCommand(\"http://\" & main.host & \"/command/?cmd=next\",\"\")";
_job.sendCommand("http://"+mostCurrent._main._host+"/command/?cmd=next","");
 };
 //BA.debugLine="End Sub";
return "";
}
/**
 * Chooses the command from the state of the last poll, which can be up to a second old: "pause"
 * sends play, "play" sends pause, and any other state, such as an empty one, sends play.
 */
public static String  _play_click() throws Exception{
b4a.taha.volumio.httpjob _job = null;
 //BA.debugLine="Sub play_Click";
 //BA.debugLine="Dim job As HttpJob";
_job = new b4a.taha.volumio.httpjob();
 //BA.debugLine="job.Initialize(\"Job\",noti)";
_job._initialize(processBA,"Job",noti.getObject());
 //BA.debugLine="If playerStatus.Get(\"state\") = \"pause\" Then";
if ((_playerstatus.Get((Object)("state"))).equals((Object)("pause"))) { 
 //BA.debugLine="job.sendCommand(\"http://\" & main.host & \"/command/?cmd=\"&\"play\",\"\")";
_job.sendCommand("http://"+mostCurrent._main._host+"/command/?cmd="+"play","");
 }else if((_playerstatus.Get((Object)("state"))).equals((Object)("play"))) { 
 //BA.debugLine="job.sendCommand(\"http://\" & main.host & \"/command/?cmd=\"&\"pause\",\"\")";
_job.sendCommand("http://"+mostCurrent._main._host+"/command/?cmd="+"pause","");
 }else if((_playerstatus.Get((Object)("state"))).equals((Object)("play")) == false || (_playerstatus.Get((Object)("state"))).equals((Object)("pause")) == false) { 
 //BA.debugLine="job.sendCommand(\"http://\" & main.host & \"/command/?cmd=\"&\"play\",\"\")";
_job.sendCommand("http://"+mostCurrent._main._host+"/command/?cmd="+"play","");
 };
 //BA.debugLine="End Sub";
return "";
}
/**
 * In cue mode, seeks to the start of the previous cue, e.g. from cue 2 with starts 0, 180, 400 to
 * 180; otherwise it asks the player for the previous track.
 */
public static String  _previous_click() throws Exception{
b4a.taha.volumio.httpjob _job = null;
 //BA.debugLine="Sub previous_Click";
 //BA.debugLine="If main.cueMode = True Then";
if (mostCurrent._main._cuemode==anywheresoftware.b4a.keywords.Common.True) { 
 //BA.debugLine="If currentCue < 1 Then Return";
if (_currentcue<1) { 
// The first cue has no predecessor, so nothing is sent.
if (true) return "";};
 //BA.debugLine="SeekTo(cueStarts.Get(currentCue-1))";
_seekto((int) (BA.ObjectToNumber(_cuestarts.Get((int) (_currentcue-1)))));
 }else {
 //BA.debugLine="Dim job As HttpJob";
_job = new b4a.taha.volumio.httpjob();
 //BA.debugLine="job.Initialize(\"Job\",noti)";
_job._initialize(processBA,"Job",noti.getObject());
 //BA.debugLine="job.sendCommand(\"http://\" & main.host & \"/command/?cmd=previous\",\"\")";
_job.sendCommand("http://"+mostCurrent._main._host+"/command/?cmd=previous","");
 };
 //BA.debugLine="End Sub";
return "";
}
/**
 * Only creates the wrapper objects; Service_Create initializes the timer, map and database, and
 * JobDone initializes the cue lists before each cue-mode use.
 */
public static String  _process_globals() throws Exception{
 //BA.debugLine="Sub Process_Globals";
 //BA.debugLine="Dim timer As Timer";
_timer = new anywheresoftware.b4a.objects.Timer();
 //BA.debugLine="Dim playerStatus As Map";
_playerstatus = new anywheresoftware.b4a.objects.collections.Map();
 //BA.debugLine="Dim database As SQL";
_database = new anywheresoftware.b4a.sql.SQL();
 //BA.debugLine="Dim cueStarts,cueDurations As List";
_cuestarts = new anywheresoftware.b4a.objects.collections.List();
_cuedurations = new anywheresoftware.b4a.objects.collections.List();
 //BA.debugLine="Dim currentCue As Int = 0";
_currentcue = (int) (0);
 //BA.debugLine="Dim bigTextStyle As NotificationBigTextStyle";
_bigtextstyle = new barxdroid.NotificationBuilder.NotificationBigTextStyle();
 //BA.debugLine="Dim notificationBuilder As NotificationBuilder";
_notificationbuilder = new barxdroid.NotificationBuilder.NotificationBuilder();
 //BA.debugLine="End Sub";
return "";
}
/**
 * Sets the poll interval to 1000 ms and opens the database with the file name and directory held
 * by main; the timer stays disabled until Service_Start.
 */
public static String  _service_create() throws Exception{
 //BA.debugLine="Sub Service_Create";
 //BA.debugLine="timer.Initialize(\"Timer1\",1000)";
_timer.Initialize(processBA,"Timer1",(long) (1000));
 //BA.debugLine="playerStatus.Initialize";
_playerstatus.Initialize();
 //BA.debugLine="database.Initialize(main.databaseFileName,main.da";
_database.Initialize(mostCurrent._main._databasefilename,mostCurrent._main._databasedirectory,anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="End Sub";
return "";
}
public static String  _service_destroy() throws Exception{
 //BA.debugLine="Sub Service_Destroy";
// Service_Start enables the timer again when the service is started anew.
_timer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 //BA.debugLine="End Sub";
return "";
}
/**
 * Every start enables polling, whether it comes from a plain start or from a notification action.
 * The action tag picks the handler: "back" calls previous_Click, "forward" calls next_Click and
 * "play" calls play_Click. A tag outside these three matches no case, so only the timer is
 * enabled.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
 //BA.debugLine="Sub Service_Start (StartingIntent As Intent)";
 //BA.debugLine="If StartingIntent.HasExtra(\"Notification_Action_T";
if (_startingintent.HasExtra("Notification_Action_Tag")) { 
 //BA.debugLine="Log(\"Extra Found\")";
anywheresoftware.b4a.keywords.Common.Log("Extra Found");
 //BA.debugLine="Select Case StartingIntent.GetExtra(\"Notification";
switch (BA.switchObjectToInt(BA.ObjectToString(_startingintent.GetExtra("Notification_Action_Tag")),"back","forward","play")) {
case 0: {
 //BA.debugLine="previous_Click";
_previous_click();
 break; }
case 1: {
 //BA.debugLine="next_Click";
_next_click();
 break; }
// Both the play and the pause action carry the tag "play", so play_Click decides which command to
// send.
case 2: {
 //BA.debugLine="play_Click";
_play_click();
 break; }
}
;
 };
 //BA.debugLine="timer.Enabled = True";
_timer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 //BA.debugLine="End Sub";
return "";
}
// Formats a number of seconds as mm:ss
public static String  _formattime(int _seconds) throws Exception{
// The remainder gives the seconds part, e.g. 70 gives 10.
int _tseconds = 0;
_tseconds = (int) (_seconds%60);
// Minutes are seconds / 60 formatted with at least two digits and no fraction, so 70 gives
// "01:10"; more than 99 minutes shows extra digits.
return anywheresoftware.b4a.keywords.Common.NumberFormat((int) (_seconds/(double)60),(int) (2),(int) (0))+":"+anywheresoftware.b4a.keywords.Common.NumberFormat(_tseconds,(int) (2),(int) (0));
}
/**
 * Each tick creates a new job that downloads the player status page, which JobDone then parses.
 */
public static String  _timer1_tick() throws Exception{
b4a.taha.volumio.httpjob _job = null;
 //BA.debugLine="Sub Timer1_Tick";
 //BA.debugLine="Dim job As HttpJob";
_job = new b4a.taha.volumio.httpjob();
 //BA.debugLine="job.Initialize(\"Job\",Me)";
_job._initialize(processBA,"Job",noti.getObject());
 //BA.debugLine="job.download(\"http://\" & main.host & \"/_player_en";
_job.download("http://"+mostCurrent._main._host+"/_player_engine.php");
 //BA.debugLine="End Sub";
return "";
}
}
