/*
 * Runs an httpjob's request on a background task through BA.submitRunnable and reads the whole
 * response body as UTF-8 text. It then raises JobDone in the job's target with CallSubDelayed2.
 * JobSuccess is true only when _execute returns without throwing; on a failure _response is not
 * assigned and keeps its earlier value.
 */
package b4a.taha.volumio;

import anywheresoftware.b4a.BA;

/** Runs each httpjob's request off the main thread, then raises JobDone in the job's target. */
public class httputils2service {
public static String  _submitjob(final b4a.taha.volumio.httpjob _job) throws Exception{
BA.submitRunnable(new Runnable() {
	public void run() {
		try {
			_job._response = _execute(_job);
			_job.JobSuccess = anywheresoftware.b4a.keywords.Common.True;
		} catch (Exception e) {
			_job.JobSuccess = anywheresoftware.b4a.keywords.Common.False;
		}
		// This call sits outside the try, so JobDone is raised after a failure as well as after a
		// success.
		anywheresoftware.b4a.keywords.Common.CallSubDelayed2(_job.ba,_job._target,"JobDone",_job);
	}
},_job,0);
return "";
}
/** The response's text; an HTTP error or a failed connection throws. */
public static String  _execute(b4a.taha.volumio.httpjob _job) throws Exception{
java.net.HttpURLConnection _connection = (java.net.HttpURLConnection) new java.net.URL(_job._link).openConnection();
try {
_connection.setRequestMethod(_job._method);
if ((_job._method).equals("POST")) {
// getOutputStream needs doOutput set first, so this order must stay; only POST sends a body.
_connection.setDoOutput(anywheresoftware.b4a.keywords.Common.True);
_connection.getOutputStream().write(_job._payload.getBytes("UTF8"));
 };
java.io.InputStream _in = _connection.getInputStream();
java.io.ByteArrayOutputStream _out = new java.io.ByteArrayOutputStream();
byte[] _buffer = new byte[4096];
// With a 4096-byte buffer, read blocks until it has at least one byte and returns -1 at the end of
// the stream, so the loop ends there.
for (int _count = _in.read(_buffer); _count > 0; _count = _in.read(_buffer)) {
_out.write(_buffer,0,_count);
 };
_in.close();
return _out.toString("UTF8");
} finally {
// The connection is released on both the return path and the throwing path.
_connection.disconnect();
}
}
}
