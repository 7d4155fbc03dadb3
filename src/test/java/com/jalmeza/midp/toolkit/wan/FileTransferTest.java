package com.jalmeza.midp.toolkit.wan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.AppTest;
import com.jalmeza.midp.pleexmedia.FilesMenu;
import com.jalmeza.midp.pleexmedia.FilesTransferForm;
import com.jalmeza.midp.pleexmedia.MainForm;
import com.jalmeza.midp.pleexmedia.PleexMediaTools;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import de.belrovo.polish.io.RmsStorage;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The upload rules (segments at the server's offsets, suspend, resume, cancel) and its error paths,
 * with the phone's network between the app and the stand-in server. album.mp3 takes five segments.
 */
public class FileTransferTest extends AppTest {

	private Network net;
	private byte[] album = new byte[300000];

	@Before
	public void logInThroughTheNetwork() throws Exception {
		File device = Files.createTempDirectory("device").toFile();
		File media = new File(device, "media");
		media.mkdirs();
		new Random(7).nextBytes(album);
		Files.write(new File(media, "album.mp3").toPath(), album);
		Files.copy(new File("stubs/device/media/ringtone.mp3").toPath(), new File(media, "ringtone.mp3").toPath());
		phone.seed(device);
		net = new Network(server.getPort());
		net.up();
		PleexMediaTools.setPleexDataUrl(net.url());
		logIn();
	}

	@After
	public void networkOff() throws IOException {
		net.down();
	}

	@Test
	public void suspendStopsAfterTheSegmentResumeGoesOnFromTheServersOffsetCancelDropsAWaitingFile() throws Exception {
		net.next = "hold";
		phone.run("click:home_files click:files_music click:album.mp3 click:ringtone.mp3 click:file_upload_btn");
		assertTrue(net.held.tryAcquire(20, TimeUnit.SECONDS));
		FileTransferManager ftm = PleexData.getFileTransferManager();
		phone.run("menu:suspend_transfer");
		net.letGo.release();
		waitUntil(() -> ftm.activeTransfer == null);
		// the segment on its way was the last: the album waits with the server's first 64 KiB
		assertEquals(FileTransferManager.SUSPENDED, ftm.getState());
		assertEquals(65536, stored("album.mp3").length);
		assertEquals(21, transfer("album.mp3").getProgress());

		// the ringtone, not started, is dropped at once and never reaches the server
		phone.run("click:ringtone.mp3 menu:cancelation_transfer");
		assertNull(transfer("ringtone.mp3"));

		// away from the list, the progress notice opens it again
		phone.run("back");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).getNotification(1).contentIntent.send();
		phone.run("wait:1");
		assertEquals(FilesTransferForm.class, phone.front().getClass());

		phone.run("menu:resume_transfer");
		waitUntil(() -> ftm.getTransfersCount() == 0);
		assertArrayEquals(album, stored("album.mp3"));
		assertNull(stored("ringtone.mp3"));
	}

	@Test
	public void aNewStartOffersTheKeptTransferNoKeepsItSuspendedYesFinishesIt() throws Exception {
		net.next = "hold";
		phone.run("click:home_files click:files_music click:album.mp3 click:file_upload_btn");
		assertTrue(net.held.tryAcquire(20, TimeUnit.SECONDS));
		phone.run("menu:suspend_transfer");
		net.letGo.release();
		waitUntil(() -> PleexData.getFileTransferManager().activeTransfer == null);

		String box = RuntimeEnvironment.getApplication().getString(R.string.mainForm_resumeBackup);
		restart();
		assertTrue(phone.texts().contains(box));
		phone.run("command:No");
		assertEquals(MainForm.class, phone.front().getClass());
		assertEquals(FileTransfer.SUSPENDED, transfer("album.mp3").getState());
		assertEquals(65536, stored("album.mp3").length);

		restart();
		assertTrue(phone.texts().contains(box));
		phone.run("command:Yes");
		assertEquals(FilesTransferForm.class, phone.front().getClass());
		waitUntil(() -> PleexData.getFileTransferManager().getTransfersCount() == 0);
		assertArrayEquals(album, stored("album.mp3"));
		// home, shown again in the same run, does not ask again
		phone.run("back");
		assertEquals(MainForm.class, phone.front().getClass());
		assertFalse(phone.texts().contains(box));
	}

	/** The app is started again in a new process: the queue is read back from the app's storage. */
	private void restart() throws Exception {
		phone.close();
		ProfilesData.deleteProfilesData();
		Field kept = FileTransferManager.class.getDeclaredField("_fileTransferManager");
		kept.setAccessible(true);
		kept.set(null, null);
		FileTransfer.ftMgr = null;
		phone.run("launch wait:3");
	}

	@Test
	public void cancellingATransferOnItsWayDropsWhatTheServerHad() throws Exception {
		net.next = "hold";
		phone.run("click:home_files click:files_music click:album.mp3 click:file_upload_btn");
		assertTrue(net.held.tryAcquire(20, TimeUnit.SECONDS));
		assertEquals(65536, stored("album.mp3").length);
		phone.run("click:album.mp3 menu:cancelation_transfer");
		net.letGo.release();
		FileTransferManager ftm = PleexData.getFileTransferManager();
		waitUntil(() -> ftm.getTransfersCount() == 0 && ftm.activeTransfer == null);
		assertNull(stored("album.mp3"));
		assertTrue(((FilesTransferForm) phone.front()).getFiles().isEmpty());
	}

	@Test
	public void aConnectionBrokenInTheMiddleGoesOnFromTheServersOffset() throws Exception {
		// the server keeps the first segment, the app never hears that it did
		net.next = "cut hold";
		phone.run("click:home_files click:files_music click:album.mp3 click:ringtone.mp3 click:file_upload_btn");
		assertTrue(net.held.tryAcquire(20, TimeUnit.SECONDS));
		// a suspend and a resume while it is retried start it no second time, and the ringtone follows
		phone.run("menu:suspend_transfer menu:resume_transfer");
		net.letGo.release();
		FileTransferManager ftm = PleexData.getFileTransferManager();
		waitUntil(() -> ftm.getTransfersCount() == 0);
		assertNull(net.next);
		assertEquals(3, net.starts);
		assertArrayEquals(album, stored("album.mp3"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/device/media/ringtone.mp3").toPath()), stored("ringtone.mp3"));
	}

	@Test
	public void withoutNetworkTheTransferIsKeptAndFTMServiceResumesItWhenTheNetworkIsBack() throws Exception {
		net.down();
		phone.run("click:home_files click:files_music click:album.mp3 click:file_upload_btn");
		FileTransferManager ftm = PleexData.getFileTransferManager();
		waitUntil(() -> ftm.isSuspended() && ftm.activeTransfer == null);
		assertEquals(FileTransfer.PENDING, transfer("album.mp3").getState());

		// leaving the list keeps it in the app's storage, for a new start
		phone.run("back");
		Vector kept = ((FileTransferManager) new RmsStorage().read("fileTransfer")).getFileTransfers();
		assertEquals("album.mp3", ((FileTransfer) kept.get(0)).getFileName());
		assertEquals(FilesMenu.class, phone.front().getClass());
		// the list left is no longer told of the transfers
		Field listeners = FileTransferManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		for (Object l : (Vector) listeners.get(ftm)) assertFalse(l instanceof FilesTransferForm);

		// the network goes, then comes back
		net.up();
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.run("wait:1");
		// it is connecting first, and connected at the next broadcast
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		phone.run("wait:1");
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> ftm.getTransfersCount() == 0);
		assertArrayEquals(album, stored("album.mp3"));
	}

	@Test
	public void aRefusalFailsTheTransfer() throws Exception {
		// the server locks the account
		server.stop();
		File account = new File(serverData, "accounts/1001/account.properties");
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(account.toPath())) {
			p.load(in);
		}
		p.setProperty("locked", "true");
		try (OutputStream out = Files.newOutputStream(account.toPath())) {
			p.store(out, null);
		}
		server = phone.serve(serverData, new File("stubs/accounts.txt"));
		net.server = server.getPort();

		phone.run("click:home_files click:files_music click:ringtone.mp3 click:file_upload_btn");
		FileTransfer ringtone = transfer("ringtone.mp3");
		waitUntil(() -> ringtone.getState() == FileTransfer.FAILED);
		assertEquals(FileTransfer.ERR_SRV, ringtone.getFailureReason());
		assertEquals(100, ringtone.getServerErrorCode());
		assertNull(stored("ringtone.mp3"));
		phone.run("click:ringtone.mp3 menu:cancelation_transfer");
		assertEquals(0, PleexData.getFileTransferManager().getTransfersCount());
	}

	/** The transfer of that file in the app's queue, null when there is none. */
	private FileTransfer transfer(String name) {
		for (Object t : PleexData.getFileTransferManager().getFileTransfers()) {
			if (((FileTransfer) t).getFileName().equals(name)) return (FileTransfer) t;
		}
		return null;
	}

	/** The bytes the stand-in server keeps under that file name, null when it has none. */
	private byte[] stored(String name) throws IOException {
		File[] uploads = new File(serverData, "files").listFiles();
		for (File upload : uploads == null ? new File[0] : uploads) {
			File f = new File(upload, name);
			if (f.exists()) return Files.readAllBytes(f.toPath());
		}
		return null;
	}

	/** Lets the app run until done, at most 30 seconds. */
	private void waitUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			phone.run("wait:0.5");
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The phone's network to the stand-in server: a loopback relay that hands each request on and
	 * brings its answer back. It can be off (connections refused), or do something else with the
	 * answer to the next "send"s, one rule each: "hold" it until let go, or "cut" the connection
	 * instead, so that the server has the segment and the app never hears of it. It counts the
	 * "start"s.
	 */
	private static final class Network implements Runnable {
		volatile int server;
		volatile String next;
		volatile int starts;
		final Semaphore held = new Semaphore(0);
		final Semaphore letGo = new Semaphore(0);
		private final int port;
		private ServerSocket socket;

		Network(int server) throws IOException {
			this.server = server;
			try (ServerSocket s = new ServerSocket(0)) {
				port = s.getLocalPort();
			}
		}

		String url() {
			return "http://127.0.0.1:" + port + "/data/data.php";
		}

		void up() throws IOException {
			socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			new Thread(this, "network").start();
		}

		void down() throws IOException {
			socket.close();
		}

		public void run() {
			ServerSocket listening = socket;
			while (!listening.isClosed()) {
				try (Socket app = listening.accept(); Socket srv = new Socket(InetAddress.getLoopbackAddress(), server)) {
					DataInputStream in = new DataInputStream(app.getInputStream());
					StringBuilder head = new StringBuilder();
					while (head.indexOf("\r\n\r\n") < 0) head.append((char) in.readUnsignedByte());
					Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
					byte[] body = in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
					srv.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
					srv.getOutputStream().write(body);
					byte[] answer = srv.getInputStream().readAllBytes();
					if (new String(body, StandardCharsets.ISO_8859_1).contains("op=\"start\"")) starts++;
					if (next != null && new String(body, StandardCharsets.ISO_8859_1).contains("op=\"send\"")) {
						String[] rules = next.split(" ", 2);
						String rule = rules[0];
						next = rules.length > 1 ? rules[1] : null;
						if (rule.equals("cut")) continue;
						held.release();
						letGo.acquire();
					}
					app.getOutputStream().write(answer);
				} catch (IOException | InterruptedException e) {
					// a relay turned off ends here; a broken exchange is the app's to see
				}
			}
		}
	}
}
