/*
 * Covers PluginImp's init. It checks what init sends to the charge server, the session it keeps,
 * the statistics it reports, and the art and library it unpacks from JPlugin.apk. It also checks
 * that an offered update is downloaded and handed to the loader on the next init. The static reset
 * serves PluginChargeTest as well, because ChargeManager, FlowControl and HostActivity keep their
 * state in static fields across tests. Tests poll with short sleeps, because init's network and
 * file work finish later than the call that starts them.
 */
package com.renlatro.jplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renlatro.core.charge.FlowControl;
import com.renlatro.core.charge.SessionManager;
import com.renlatro.dialog.PluginResourceLoader;
import com.renlatro.example.HostActivity;
import com.renlatro.sdk.JpayFuncImpl;
import com.renlatro.server.ChargeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginImpTest {

	private ChargeServer server;

	@Before
	public void setUp() throws Exception {
		server = ChargeServer.start();
		reset();
	}

	/** One plug-in per host process: a fresh one for each test. */
	public static void reset() throws Exception {
		// The private static instance is cleared through reflection, so nothing of the last test's
		// ChargeManager stays in it.
		Field instance = ChargeManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// The flow listener and the flow state are static as well, and are cleared along with it.
		FlowControl.setListener(null);
		FlowControl.clearFlow();
		HostActivity.plugin = null;
		HostActivity.chargeCode = -1;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until a session of this server is kept, or 10 s passed. */
	static void awaitInit(ChargeServer server) throws InterruptedException {
		// The wait ends once the server knows the session id that SessionManager currently holds;
		// a null or unknown id keeps it going.
		for (int i = 0; i < 200 && server.session(SessionManager.getInstance().getSessionId()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void initSendsTheHostIdsAndKeepsTheSession() throws Exception {
		Robolectric.buildActivity(HostActivity.class).setup();
		awaitInit(server);

		assertEquals(0, HostActivity.initResult);
		List<JsonObject> inits = server.requests("init");
		assertEquals(1, inits.size());
		JsonObject init = inits.get(0);
		assertEquals(HostActivity.APP_ID, ChargeServer.text(init, "appId"));
		assertEquals(HostActivity.PUP_CHANNEL_ID, ChargeServer.text(init, "channelId"));
		assertEquals(HostActivity.CID, ChargeServer.text(init, "cid"));
		assertEquals(HostActivity.VCODE, ChargeServer.text(init, "vcode"));
		String sessionId = SessionManager.getInstance().getSessionId();
		assertNotNull(server.session(sessionId));
	}

	/** Init's statistics: the start report with the plug-in's ids, and the ask for the settings. */
	@Test
	public void initReportsItsStartAndAsksForTheStatisticsSettings() throws Exception {
		Robolectric.buildActivity(HostActivity.class).setup();
		awaitInit(server);
		// Only sleeps, without running the looper, until two statistics requests have arrived.
		for (int i = 0; i < 200 && server.requests("statistics").size() < 2; i++) {
			Thread.sleep(50);
		}

		String deviceId = ChargeServer.text(server.requests("init").get(0), "deviceId");
		JsonObject start = null;
		JsonObject settings = null;
		for (JsonObject request : server.requests("statistics")) {
			// Requests are told apart by their kind field, whatever order they arrived in.
			if ("start".equals(ChargeServer.text(request, "kind"))) {
				start = request;
			} else if ("settings".equals(ChargeServer.text(request, "kind"))) {
				settings = request;
			}
		}
		assertEquals(HostActivity.CID, ChargeServer.text(start, "sdkId"));
		assertEquals(HostActivity.JAR_VERSION, ChargeServer.text(start, "jarVersion"));
		assertEquals(HostActivity.APK_VERSION, ChargeServer.text(start, "apkVersion"));
		// The start report carries the same device id that the init request sent.
		assertEquals(deviceId, ChargeServer.text(start, "deviceId"));
		assertEquals(deviceId, ChargeServer.text(settings, "deviceId"));
	}

	/** Init unpacks the dialogs' art from the host's JPlugin.apk into files/imgcache, for the next start. */
	@Test
	public void initCachesThePluginArt() throws Exception {
		byte[] art = Files.readAllBytes(new File("example/jplugin/assets/button_up.9.png").toPath());
		// This is the same static flag PluginChargeTest waits on, reset before the host starts.
		PluginResourceLoader.loaded = false;
		File cached = new File(Robolectric.buildActivity(HostActivity.class).setup().get().getFilesDir(),
				"imgcache/button_up.9.png");
		// Waits up to 10 s until the cached file is at least as long as the source art, then
		// compares every byte.
		for (int i = 0; i < 200 && cached.length() < art.length; i++) {
			Thread.sleep(50);
		}
		assertArrayEquals(art, Files.readAllBytes(cached.toPath()));
	}

	/** A library entry of files/JPlugin.apk that fails to inflate is not extracted, and the read ends. */
	@Test
	public void damagedLibraryEntryIsNotExtracted() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File apk = new File(activity.getFilesDir(), "JPlugin.apk");
		// Writes a JPlugin.apk holding one deflated entry of 4096 zero bytes, under the name the
		// extractor looks for.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/libjtrust.so"));
			zip.write(new byte[4096]);
		}
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			// In a ZIP local header the extra field length is a little-endian 16-bit value at
			// offset 28, so it is read low byte first.
			file.seek(28);
			int extra = file.read() | file.read() << 8;
			// the entry's first deflate block now has the reserved type
			file.seek(30 + "assets/libjtrust.so".length() + extra);
			file.write(0xFF);
		}
		// Runs on a daemon thread joined for at most 10 s, so a read that never ends fails the
		// assert below instead of hanging the run.
		Thread extract = new Thread(() -> PluginResourceLoader.extractLibrary(activity, "libjtrust.so"));
		extract.setDaemon(true);
		extract.start();
		extract.join(10000);
		assertFalse(extract.isAlive());
		assertFalse(new File(PluginResourceLoader.getJtrustLibPath(activity)).exists());
	}

	@Test
	public void callPluginInitsWithTheHostAttributes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The second constructor argument comes back as apkver in the init request, and the jarver
		// attribute as jarver.
		JpayFuncImpl func = new JpayFuncImpl(HostActivity.class, "2.0.0");
		func.setAttribute("jarver", "2.0");
		func.setAttribute("appId", HostActivity.APP_ID);
		func.setAttribute("vcode", HostActivity.VCODE);

		new PluginImp(func).callPlugin(activity);
		awaitInit(server);

		JsonObject init = server.requests("init").get(0);
		assertEquals("2.0", ChargeServer.text(init, "jarver"));
		assertEquals("2.0.0", ChargeServer.text(init, "apkver"));
	}

	@Test
	public void offeredUpdateIsDownloadedAndTheNextInitHandsItToTheLoader() throws Exception {
		byte[] update = new byte[40000];
		new Random(3).nextBytes(update);
		// 40 000 random bytes from a fixed seed, which the server offers as an update.
		server.offerUpdate(update);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Activity> updated = new ArrayList<Activity>();
		JpayFuncImpl loader = new JpayFuncImpl(HostActivity.class, HostActivity.APK_VERSION) {
			@Override
			public void updateSdk(Activity host) {
				updated.add(host);
			}
		};
		PluginImp plugin = new PluginImp(loader);
		plugin.init(activity, HostActivity.CID, HostActivity.VCODE, HostActivity.APP_ID,
				HostActivity.PUP_CHANNEL_ID, HostActivity.JAR_VERSION, HostActivity.APK_VERSION);
		awaitInit(server);
		File apk = new File(activity.getFilesDir(), "download/JPlugin.apk");
		// Polls for the downloaded file for up to 400 rounds of 50 ms, about 20 s.
		for (int i = 0; i < 400 && !apk.exists(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertArrayEquals(update, Files.readAllBytes(apk.toPath()));
		// The init that triggers the download does not call updateSdk.
		assertTrue(updated.isEmpty());

		// The second init finds the downloaded update. It returns 0, calls updateSdk once with the
		// activity, fills the loader's attributes, and sends no second init request.
		assertEquals(0, plugin.init(activity, HostActivity.CID, HostActivity.VCODE, HostActivity.APP_ID,
				HostActivity.PUP_CHANNEL_ID, HostActivity.JAR_VERSION, HostActivity.APK_VERSION));
		assertEquals(Arrays.asList(activity), updated);
		assertEquals(HostActivity.CID, loader.getAttribute("cid"));
		assertEquals(HostActivity.APP_ID, loader.getAttribute("appId"));
		assertEquals(HostActivity.APK_VERSION, loader.getAttribute("apkver"));
		assertEquals(1, server.requests("init").size());
	}

	/** An activity whose assets hold no jpay_config.xml. */
	public static class NoConfigActivity extends Activity {
		@Override
		public AssetManager getAssets() {
			return Resources.getSystem().getAssets();
		}
	}

	@Test
	public void initWithoutConfigOrIdsIsMarkedFailed() {
		Activity activity = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
		PluginImp plugin = new PluginImp(new JpayFuncImpl(HostActivity.class, null));

		// With no config and null ids, init still returns 0, but it marks ChargeManager as failed
		// and sends nothing to the server.
		assertEquals(0, plugin.init(activity, null, null, null, null, null, null));
		assertTrue(ChargeManager.getInstance().isInitFailed());
		assertTrue(server.requests("init").isEmpty());
	}
}
