/*
 * Starts a local SSH server with MINA SSHD for each test. It accepts passwords, offers SFTP over a
 * temporary folder, and runs exec commands as local processes. SFtpWrapper is then driven against
 * that server. The test object is the wrapper's event target: its _sftp_ methods record each event
 * as a line of text or as counters. await idles the Robolectric main looper between checks so that
 * events posted there are delivered.
 */
package anywheresoftware.b4a.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.SFtpWrapper.SFTPFileWrapper;
import anywheresoftware.b4a.objects.collections.List;

import com.jcraft.jsch.JSchException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The test is the module that uses the library: its _sftp_ subs take the events. */
@RunWith(RobolectricTestRunner.class)
public class SFtpWrapperTest {
	SshServer server;
	Path root;
	BA ba;
	SFtpWrapper sftp = new SFtpWrapper();
	/**
	 * Each event adds one string, so a whole run can be compared with a single toString.
	 */
	java.util.List<String> events = Collections.synchronizedList(new ArrayList<>());
	/**
	 * prompts counts host-key questions; uploaded and downloaded hold the last progress count
	 * seen.
	 */
	int prompts, uploaded, downloaded;

	@Before
	public void start() throws Exception {
		root = Files.createTempDirectory("sftp");
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		// The host key file sits beside the served folder, not inside it, so it never appears in a
		// listing of "/".
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".key")));
		// Any user name passes; only the password "secret" is accepted.
		server.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// The temporary folder becomes the client's "/", so "/copy.bin" is written as
		// root/copy.bin.
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
		server.start();
		// The BA's target is this test, and loadHtSubs collects its methods so that the wrapper's
		// "SFtp" events reach the _sftp_ methods.
		ba = new BA(RuntimeEnvironment.getApplication(), this, null, "b4a.taha.volumio", getClass().getName());
		ba.loadHtSubs(getClass());
		ba.setActivityPaused(false);
	}

	@After
	public void stop() throws Exception {
		server.stop(true);
	}

	private void connect(String password) throws JSchException {
		sftp.Initialize(ba, "SFtp", "user", password, "127.0.0.1", server.getPort());
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		// This tries up to 2000 times with 10 ms between tries, about 20 s. The final assert turns
		// a timeout into a failure.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	public void _sftp_promptyesno(String message) {
		prompts++;
		// Every prompt is answered yes, so the server's unknown host key is accepted.
		sftp.SetPromptResult(true);
	}

	public void _sftp_cmdexecuted(boolean success, List lines, int taskId) {
		events.add("cmd " + success + " " + lines.getObject() + " " + taskId);
	}

	public void _sftp_listcompleted(String path, boolean success, SFTPFileWrapper[] folders, SFTPFileWrapper[] files) {
		java.util.List<String> names = new ArrayList<>();
		// Names that start with a dot are left out, and folders get a trailing slash. Sorting
		// makes the result independent of the server's listing order.
		for (SFTPFileWrapper f : folders)
			if (!f.getName().startsWith("."))
				names.add(f.getName() + "/");
		for (SFTPFileWrapper f : files)
			names.add(f.getName() + " " + f.getSize());
		Collections.sort(names);
		events.add("list " + path + " " + success + " " + names);
	}

	public void _sftp_uploadcompleted(String path, boolean success) {
		events.add("upload " + path + " " + success);
	}

	public void _sftp_downloadcompleted(String path, boolean success) {
		events.add("download " + path + " " + success);
	}

	public void _sftp_uploadprogress(String path, long count, long total) {
		uploaded = (int) count;
		// Every upload progress event must report the full 100000-byte total.
		assertEquals(100_000, total);
	}

	public void _sftp_downloadprogress(String path, long count, long total) {
		downloaded = (int) count;
	}

	@Test
	public void aCommandRunsOnceForItsTaskIdAfterTheHostKeyIsAccepted() throws Exception {
		connect("secret");
		// The command sleeps 1 s, so task 7 is still running when the second call reuses its id;
		// that call returns false and sends no event. The output arrives as one line per item:
		// [one, two].
		assertTrue(sftp.execCommand("sh -c 'sleep 1; echo one; echo two'", 7));
		assertFalse(sftp.execCommand("echo again", 7));
		await(() -> !events.isEmpty());
		assertEquals("[cmd true [one, two] 7]", events.toString());
		assertEquals(1, prompts);
	}

	@Test
	public void filesGoUpAndComeBackAndCloseWaitsForTheQueuedTasks() throws Exception {
		byte[] data = new byte[100_000];
		// A fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(data);
		String local = anywheresoftware.b4a.objects.streams.File.getDirInternal();
		Files.write(Path.of(local, "up.bin"), data);
		Files.createDirectory(root.resolve("folder"));
		connect("secret");
		sftp.UploadFile(ba, local, "up.bin", "/copy.bin");
		// The upload is awaited first because the download reads the uploaded file.
		await(() -> events.contains("upload /copy.bin true"));
		sftp.DownloadFile(ba, "/copy.bin", local, "down.bin");
		sftp.List(ba, "/");
		// Close is called with a download and a list still queued; both events must still arrive
		// before IsInitialized turns false.
		sftp.Close();
		await(() -> !sftp.IsInitialized());
		assertTrue(events.contains("download /copy.bin true"));
		assertTrue(events.contains("list / true [copy.bin 100000, folder/]"));
		assertArrayEquals(data, Files.readAllBytes(Path.of(local, "down.bin")));
		assertEquals(100_000, uploaded);
		assertEquals(100_000, downloaded);
	}

	@Test
	public void aWrongPasswordEndsInAFailedEventAndLastException() throws Exception {
		connect("wrong");
		// The command is queued even though login will fail. Its event carries success false, no
		// lines and task id 3.
		sftp.execCommand("echo never", 3);
		await(() -> !events.isEmpty());
		assertEquals("[cmd false [] 3]", events.toString());
		// The login failure is kept as the BA's last exception.
		assertTrue(ba.getLastException() instanceof JSchException);
	}
}
