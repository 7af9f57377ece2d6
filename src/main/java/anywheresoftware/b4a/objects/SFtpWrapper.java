/*
 * Runs SFTP uploads, downloads, directory listings and remote shell commands over one JSch SSH
 * session for a B4A app, and reports each outcome as an event named from the stored event prefix.
 * Initialize must be called first. After that, each operation takes a task id, raises the
 * pending-task count and submits a runnable. That runnable holds a fair lock, so tasks run one at
 * a time, and it connects the session and SFTP channel only when needed. Inner classes turn JSch
 * progress and host-key questions into events, and Close waits on the session monitor until
 * endOfTask reports no pending tasks.
 */
package anywheresoftware.b4a.objects;

import android.util.Log;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jcraft.jsch.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

@BA.Version(1.1f)
@BA.Author("Example Author")
@BA.ShortName("sFtp")
public class SFtpWrapper {
	
	/**
	 * Turns JSch transfer callbacks into the _downloadprogress or _uploadprogress event, with
	 * counter holding the running byte total since the last init.
	 */
	class MyMonitor implements SftpProgressMonitor {
		private final String eventType;
		private final boolean upload;
		private String src;
		long max;
		private int counter;
		public MyMonitor(String eventType, boolean upload) {
			this.eventType = eventType;
			this.upload = upload;
			
		}
		@Override
		public boolean count(long count) {
			// JSch passes the bytes moved since the previous call, so summing gives the total; for
			// example, 4096 then 4096 reports 8192.
			counter += count;
			// While the activity is paused, no progress event is raised, but returning true still
			// lets the transfer continue.
			if (!ba.isActivityPaused())
				ba.raiseEventFromDifferentThread(SFtpWrapper.this, null, 0, eventName + eventType,
						false, new Object[] {src, counter, max});
			return true;
		}
		@Override
		public void end() {
			
		}
		@Override
		public void init(int op, String src, String dest, long max) {
			// For uploads the event shows the server destination, and max keeps the value
			// UploadFile set; for downloads it shows the server source and the size JSch passes.
			if (upload)
				this.src = dest;
			else {
				this.src = src;
				this.max = max;
			}
			counter = 0;
		}
		
	}
	/**
	 * Supplies the stored password for both password and passphrase, and turns host-key yes/no
	 * questions into a _promptyesno event answered through cont.
	 */
	class MyUserInfo implements UserInfo {
		private boolean result;
		private CountDownLatch cdl;
		String prompt;
		/**
		 * Stores the answer and releases the worker blocked in promptYesNo; clearing prompt stops
		 * Activity_Resume from raising it again.
		 */
		public void cont(boolean res) {
			this.result = res;
			if (cdl != null)
				cdl.countDown();
			prompt = null;
		}
		@Override
		public String getPassphrase() {
			return password;
		}

		@Override
		public String getPassword() {
			
			return password;
		}

		@Override
		public boolean promptPassphrase(String message) {
			
			// Returning true lets JSch go on and ask getPassphrase for the stored password.
			return true;
		}

		@Override
		public boolean promptPassword(String message) {
			
			return true;
		}

		@Override
		public boolean promptYesNo(final String message) {
			this.prompt = message;
			// The latch exists before the event is raised, so even an immediate answer counts down.
			cdl = new CountDownLatch(1);
			ba.raiseEventFromDifferentThread(null, null, 0, eventName + "_promptyesno", 
					true, new Object[] {this.prompt});
			try {
				// With no answer within 60 seconds, the question counts as no; an interrupt
				// instead returns whatever result was last stored.
				if (!cdl.await(60, TimeUnit.SECONDS))
					result = false;
				prompt = null;
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			} 
			return result;
		}

		@Override
		public void showMessage(final String message) {
			ba.raiseEventFromDifferentThread(null, null, 0, eventName + "_showmessage", 
					true, new Object[] {message});
			
		}	
	}
	/**
	 * Exposes the name, modification time and size of one remote listing entry.
	 */
	@BA.ShortName("SFtpEntry")
	public static class SFTPFileWrapper extends AbsObjectWrapper<ChannelSftp.LsEntry> {
		public String getName() {
			return getObject().getFilename();
		}
		/**
		 * in ms
		 */
		public long getTimestamp() {	
			// SFTP gives mtime in seconds; multiplying as a long gives milliseconds without int
			// overflow, so 1000 becomes 1000000.
			return getObject().getAttrs().getMTime() * 1000L;
		}
		public long getSize() {
			return getObject().getAttrs().getSize();
		}
	}
	private JSch jsch;
	private Session session;
	private String password;
	private MyUserInfo userInfo;
	private String eventName;
	private ChannelSftp channel;
	private BA ba;
	private MyMonitor downloadProgress;
	private MyMonitor uploadProgress;
	/**
	 * Next id to hand out, raised on the caller's thread; numberOfTasks counts operations
	 * submitted but not yet ended, and Close is not counted.
	 */
	private int taskId;
	private final AtomicInteger numberOfTasks = new AtomicInteger();
	/**
	 * A fair lock makes the queued tasks take turns, in arrival order, on the shared session and
	 * channel.
	 */
	private ReentrantLock lock = new ReentrantLock(true);
	public void Initialize(BA ba, String eventName, String user, String password, String host, int port) 
		throws JSchException {
		this.password = password;
		this.ba = ba;
		jsch = new JSch();
		session = jsch.getSession(user, host, port);
		// The prefix is stored lowercase so every concatenated event name and subExists check uses
		// the same form.
		this.eventName = eventName.toLowerCase(BA.cul);
		userInfo = new MyUserInfo();
		session.setUserInfo(userInfo);
		// A monitor exists only when its sub exists; otherwise null is passed to put or get, and
		// no progress is reported.
		if (ba.subExists(this.eventName + "_downloadprogress"))
			downloadProgress = new MyMonitor("_downloadprogress", false);
		if (ba.subExists(this.eventName + "_uploadprogress"))
			uploadProgress = new MyMonitor("_uploadprogress", true);
	}
	public void SetKnownHostsStore(String dir, String fileName) throws JSchException {
		jsch.setKnownHosts(File.Combine(dir, fileName));
	}
	public void SetPromptResult(boolean yesno) {
		userInfo.cont(yesno);
	}
	public void UploadFile(final BA ba, final String deviceFolder, final String deviceFile, final String serverFilePath) {
		// The id is captured before the increment, so this runnable and its completion event share
		// it.
		final int myTask = taskId;
		taskId++;
		numberOfTasks.incrementAndGet();
		Runnable r = new Runnable() {
			public void run() {
				lock.lock();
				try {
					boolean success = true;
					try {			
						connectIfNeeded();
						InputStream in = File.OpenInput(deviceFolder, deviceFile).getObject();
						try {
							// Files in the assets folder skip the size lookup, so max keeps its
							// earlier value, which is 0 the first time.
							if (uploadProgress !=null && deviceFolder != File.getDirAssets())
								uploadProgress.max = File.Size(deviceFolder, deviceFile);
							channel.put(in, serverFilePath, uploadProgress);	
						} finally {
							in.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
						ba.setLastException(e);
					}
					// Once CloseNow has nulled the session, no completion event is raised.
					if (session != null)
						ba.raiseEventFromDifferentThread(null, SFtpWrapper.this, myTask, eventName + "_uploadcompleted", 
								false, new Object[] {serverFilePath, success});
				} finally {
					// The finally block releases the lock and the pending count even if raising
					// the event throws.
					endOfTask();
				}
			}
		};	
		BA.submitRunnable(r, SFtpWrapper.this, myTask);	
	}
	public boolean IsInitialized() {
		return session != null;
	}
	public boolean IsConnected() {
		// Valid only after Initialize and before CloseNow; otherwise session is null and this
		// throws NullPointerException.
		return session.isConnected();
	}
	
	public boolean execCommand(final String cmd, final int TaskId) 
	{
        // This call uses the caller's TaskId, not a generated one, and returns false without
        // submitting if a task with that id is still running.
        if (BA.isTaskRunning(this, TaskId)) {
		if(debugOutput)Log.i("B4A", ">>> [SSH]: Task with ID "+TaskId+" is already running...");
		return false;
	}
	final int myTask = taskId;
	taskId++;
	numberOfTasks.incrementAndGet();
	Runnable r = new Runnable() {
		public void run() {
			final List list = new List();
			list.Initialize();
			lock.lock();
			boolean success = true;
			
			try {			
			 connectIfNeeded();
			 ChannelExec ce = (ChannelExec) session.openChannel("exec");
			 ce.setCommand(cmd);
			 // Only standard output is collected as lines; the remote stderr is copied to the
			 // process's System.err.
			 ce.setErrStream(System.err);
			 ce.connect();
			 // Reads UTF-8 lines until the end of the stream, one list item per line.
			 BufferedReader reader=new BufferedReader(new InputStreamReader(ce.getInputStream(),"UTF8"));
			 try {
			 while (true){
			 String line=reader.readLine();
			 if (line==null) break;
			 list.Add(line);
			 }
			 } finally {
			 reader.close();
			 ce.disconnect();
			 }
			 
			} 
			
			catch (Exception e) {
				e.printStackTrace();
				Log.i("B4A", String.valueOf(e.getMessage()));
				success = false;
				ba.setLastException(e);
			} 
			if (session != null)
			{
				// The event carries success, the collected lines and TaskId; after a failure the
				// list may hold partial output or be empty.
				ba.raiseEventFromDifferentThread(this, null, TaskId, eventName + "_cmdexecuted", 
					false, new Object[] {success, list, TaskId});
			}
			endOfTask();
		}
	};	
	BA.submitRunnable(r, SFtpWrapper.this, TaskId);
	return true;	
	}// execCommand
	
		
	public void DownloadFile(final BA ba, final String serverFilePath, final String deviceFolder, 
			final String deviceFile) {
		final int myTask = taskId;
		taskId++;
		numberOfTasks.incrementAndGet();
		Runnable r = new Runnable() {
			public void run() {
				lock.lock();
				try {
					boolean success = true;
					try {			
						connectIfNeeded();
						// The append flag is false, so an existing device file is overwritten.
						OutputStream out = File.OpenOutput(deviceFolder, deviceFile, false).getObject();
						try {
							channel.get(serverFilePath, out, downloadProgress);
						} finally {
							out.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						success = false;
						ba.setLastException(e);
					}
					if (session != null)
						ba.raiseEventFromDifferentThread(null, SFtpWrapper.this, myTask, eventName + "_downloadcompleted", 
								false, new Object[] {serverFilePath, success});
				} finally {
					endOfTask();
				}
			}
		};	
		BA.submitRunnable(r, SFtpWrapper.this, myTask);	
	}
	
	
	public void List(final BA ba, final String serverPath) {
		final int myTask = taskId;
		taskId++;
		numberOfTasks.incrementAndGet();
		Runnable r = new Runnable() {
			public void run() {
				SFTPFileWrapper[] dirs, files;
				lock.lock();
				boolean success = true;
				try {
					connectIfNeeded();
					@SuppressWarnings("unchecked")
					Vector<ChannelSftp.LsEntry> all = channel.ls(serverPath);
					// The first pass counts folders so both arrays can be sized exactly; for
					// example, 5 entries with 2 folders give arrays of 2 and 3.
					int countFolders = 0;
					for (ChannelSftp.LsEntry f : all) {
						if (f.getAttrs().isDir()) {
							countFolders++;
						}
					}
					dirs = new SFTPFileWrapper[countFolders];
					files = new SFTPFileWrapper[all.size() - countFolders];
					int dirIndex = 0, fileIndex = 0;
					for (int i = 0; i < all.size(); i++) {
						SFTPFileWrapper w = AbsObjectWrapper.ConvertToWrapper(new SFTPFileWrapper(), all.get(i));
						if (all.get(i).getAttrs().isDir())
							dirs[dirIndex++] = w;
						else
							files[fileIndex++] = w;
					}
				} catch (Exception e) {
					Log.i("B4A", String.valueOf(e.getMessage()));
					success = false;
					ba.setLastException(e);
					// After a failure the event still gets empty arrays rather than null.
					dirs = new SFTPFileWrapper[0];
					files = new SFTPFileWrapper[0];
				} 
				if (session != null)
					ba.raiseEventFromDifferentThread(null, SFtpWrapper.this, myTask, eventName + "_listcompleted", 
							false, new Object[] {serverPath, success, dirs, files});
			endOfTask();
			}
		};
		BA.submitRunnable(r, SFtpWrapper.this, myTask);	
	}
	/**
	 * Raises a host-key question again if one is still waiting for an answer; its worker stays
	 * blocked in promptYesNo until cont or the 60-second timeout.
	 */
	public void Activity_Resume() {
		if (userInfo != null && userInfo.prompt != null) {
			ba.raiseEventFromDifferentThread(null, null, 0, eventName + "_promptyesno", 
					true, new Object[] {userInfo.prompt});
		}
	}
	/**
	 * Queues a runnable that waits until all pending tasks have ended and then calls CloseNow;
	 * nothing is queued if the session is already null.
	 */
	public void Close() {
		final int myTask = taskId;
		taskId++;
		if (session != null) {
			Runnable r = new Runnable() {
				public void run() {
					synchronized (session) {
						// The loop rechecks the count after every wake-up, because endOfTask
						// notifies only when the count reaches zero.
						while (numberOfTasks.get() > 0) {
							try {
								session.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}	
						}
						try {
							CloseNow();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}	
				}
			};
			BA.submitRunnable(r, SFtpWrapper.this, myTask);
		}
	}
	/**
	 * Disconnects at once without waiting for tasks; cont(false) releases any worker blocked on a
	 * prompt, and the null session makes later tasks fail in connectIfNeeded and raise no event.
	 */
	public void CloseNow() throws IOException {
		if (session != null) {
			if (channel != null && channel.isConnected())
				channel.disconnect();
			if (session.isConnected())
				session.disconnect();
			userInfo.cont(false);
			session = null;
		}
	}
	private void connectIfNeeded() throws JSchException {
		if (session == null)
			throw new RuntimeException("SFtp should first be initialized.");

		// The channel is opened only when the session was down, so each reconnect opens a new SFTP
		// channel too.
		if (session.isConnected() == false) {
			session.connect();
			channel = (ChannelSftp)session.openChannel("sftp");
			channel.connect();
		}
	}
	/**
	 * Releases the task lock, then decrements the pending count and wakes Close when it reaches
	 * zero.
	 */
	private void endOfTask() {
		lock.unlock();
		int left = numberOfTasks.decrementAndGet();
		if (session != null && left == 0) {
			synchronized (session) {
				session.notifyAll();
			}
		}
		
	}
	private boolean debugOutput;
	/**
	 * Controls only the log line that execCommand writes for a duplicate task id.
	 */
	public void setDebugOutput(boolean status) {
		this.debugOutput = status;
	}
}
