package b4a.taha.volumio;

import anywheresoftware.b4a.BA;

/**
 * One request to the player, run by httputils2service. When it ends, JobDone(job) is raised in the target module
 * on the main thread, with JobSuccess and the response set.
 */
public class httpjob {
public BA ba;
public Object _target = null;
public String _link = "";
public String _method = "";
public String _payload = "";
public boolean JobSuccess = false;
public String _response = "";
public String  _initialize(BA _ba,String _name,Object _target) throws Exception{
ba = _ba;
this._target = _target;
return "";
}
/** GET */
public String  download(String _link) throws Exception{
this._link = _link;
_method = "GET";
httputils2service._submitjob(this);
return "";
}
/** POST of the text */
public String  sendCommand(String _link,String _text) throws Exception{
this._link = _link;
_method = "POST";
_payload = _text;
httputils2service._submitjob(this);
return "";
}
public String  GetResponse() throws Exception{
return _response;
}
public String  Close() throws Exception{
_response = "";
return "";
}
}
