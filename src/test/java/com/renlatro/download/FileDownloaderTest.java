/*
 * Exercises FileDownloader against a local server that serves one random file of 99 304 bytes
 * (32768 × 3 + 1000) in Range requests through ChargeServer.serve. The server records each range
 * start. Two flags can make it refuse ranges from an offset on with a 503, or replace the
 * temporary file with a folder, so a test can stop a download midway or make a block unwritable.
 * Each test starts a download and polls its listener while running the main looper, then checks
 * the outcome and the files under files/download.
 */
package com.renlatro.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renlatro.server.ChargeServer;
import com.renlatro.util.networkstatus.NetworkStatus;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
	/** Three whole blocks and a part. */
	private final byte[] file = new byte[32768 * 3 + 1000];
	/** Start of each Range request the server got. */
	private final List<Integer> rangeStarts = new CopyOnWriteArrayList<Integer>();
	/** Ranges from this offset on are refused while it is not negative. */
	private volatile int refuseFrom = -1;
	/** While set, a Range request first puts a folder where the temporary file was. */
	private volatile boolean tmpUnwritable;
	private HttpServer server;
	private Context context;

	/**
	 * Records only the terminal callbacks, in order; the copy-on-write list lets the test thread
	 * read it while callbacks add to it.
	 */
	private final class Result implements DownloadListener {
		final List<String> outcomes = new CopyOnWriteArrayList<String>();

		public void onProgress(int cur, int total) {
		}

		public void onError() {
			outcomes.add("error");
		}

		public void onSuccess() {
			outcomes.add("success");
		}

		public void onFailure() {
			outcomes.add("failure");
		}

		public void onBytesDownloaded(int len) {
		}
	}

	@Before
	public void setUp() throws Exception {
		// A fixed seed gives the same bytes, and so the same MD5, on every run.
		new Random(7).nextBytes(file);
		context = RuntimeEnvironment.getApplication();
		NetworkStatus.init(context);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/JPlugin.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null) {
				// For a header "bytes=65536-98303" this takes the text after "bytes=", splits it
				// on "-" and keeps 65536.
				int start = Integer.parseInt(range.substring("bytes=".length()).split("-")[0]);
				rangeStarts.add(start);
				File tmp = new File(context.getFilesDir(), "download/JPlugin.tmp");
				// delete only succeeds once the temporary file exists, so the folder takes its
				// place only after a download has created it.
				if (tmpUnwritable && tmp.delete()) {
					tmp.mkdir();
				}
				if (refuseFrom >= 0 && start >= refuseFrom) {
					// A length of -1 sends the status with no body.
					exchange.sendResponseHeaders(503, -1);
					exchange.close();
					return;
				}
			}
			ChargeServer.serve(exchange, file);
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String md5) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/JPlugin.apk?checkmd5=" + md5;
	}

	private String md5() throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(file)) {
			// Each byte becomes two lower-case hex digits, giving 32 characters for the 16-byte
			// digest.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Starts a download and returns what it reported, once it reported something, or after 20 s. */
	private List<String> start(String url) throws Exception {
		Result result = new Result();
		new FileDownloader().start(context, url, result);
		for (int i = 0; i < 1000 && result.outcomes.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return result.outcomes;
	}

	private String download(String url) throws Exception {
		List<String> outcomes = start(url);
		// null means no outcome arrived within the wait.
		return outcomes.isEmpty() ? null : outcomes.get(0);
	}

	private File apk() {
		return new File(context.getFilesDir(), "download/JPlugin.apk");
	}

	@Test
	public void downloadsTheFileInBlocksAndChecksItsMd5() throws Exception {
		assertEquals("success", download(url(md5())));
		assertArrayEquals(file, Files.readAllBytes(apk().toPath()));
		// Four blocks cover the 99 304 bytes, starting at 0, 32768, 65536 and 98304; the last one
		// carries the 1000-byte part.
		assertTrue(rangeStarts.containsAll(Arrays.asList(0, 32768, 65536, 98304)));
	}

	@Test
	public void wrongMd5ReportsFailure() throws Exception {
		assertEquals("failure", download(url("0123456789abcdef0123456789abcdef")));
		assertFalse(apk().exists());
	}

	@Test
	public void truncatedInfoFileStartsAFreshDownload() throws Exception {
		File dir = new File(context.getFilesDir(), "download");
		dir.mkdirs();
		// The file holds four lines: "1.0", "null", the URL and the MD5. The download must still
		// succeed from this state.
		Files.write(new File(dir, "info.dat").toPath(), ("1.0\nnull\n" + url(md5()) + "\n" + md5() + "\n").getBytes());
		assertEquals("success", download(url(md5())));
	}

	@Test
	public void blockThatCannotBeWrittenFailsTheDownload() throws Exception {
		tmpUnwritable = true;
		assertEquals("failure", download(url(md5())));
	}

	@Test
	public void urlWithoutMd5ReportsOneErrorAndFetchesNothing() throws Exception {
		List<String> outcomes = start(url("").replace("?checkmd5=", ""));
		// Another second of looper runs lets any second report arrive, so the list proves there
		// was exactly one error.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("error"), outcomes);
		assertFalse(new File(context.getFilesDir(), "download/info.dat").exists());
	}

	@Test
	public void stoppedDownloadResumesWithoutFetchingFinishedBlocks() throws Exception {
		// The blocks at 0 and 32768 are fetched and the one at 65536 is refused, so the first run
		// ends in failure and leaves flag.dat behind.
		refuseFrom = 65536;
		assertEquals("failure", download(url(md5())));
		assertTrue(new File(context.getFilesDir(), "download/flag.dat").exists());

		refuseFrom = -1;
		rangeStarts.clear();
		assertEquals("success", download(url(md5())));
		assertArrayEquals(file, Files.readAllBytes(apk().toPath()));
		// Blocks finished in the first run are not asked for again; the resume starts at the
		// refused block.
		assertFalse(rangeStarts.contains(0));
		assertFalse(rangeStarts.contains(32768));
		assertTrue(rangeStarts.contains(65536));
	}
}
