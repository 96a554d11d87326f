/*
 * Runs DownloadThread against an HTTP server in the same JVM, listening on a free local port,
 * which serves a fixed block of random bytes at one path. Each test sets the callback, URL and
 * target file, starts the thread and joins it, then checks the bytes on disk and how many times
 * each callback ran. A path the server does not know checks that a failed download leaves no file
 * and no ready or end callback.
 */
package cn.drabenor.glassmanager.http.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The activation video is written to its local file and reported as it comes in.
 */
public class DownloadThreadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	/**
	 * 1300 KiB is more than a megabyte, so a copy that stops early or adds bytes shows up in the
	 * byte comparison.
	 */
	private final byte[] video = new byte[1300 * 1024];
	/**
	 * The counters are atomic because the download thread updates them and the test thread reads
	 * them after join.
	 */
	private final AtomicInteger ready = new AtomicInteger();
	private final AtomicInteger updates = new AtomicInteger();
	private final AtomicInteger ends = new AtomicInteger();

	private final DownloadThread.DownloadFileCallback callback = new DownloadThread.DownloadFileCallback() {
		@Override
		public void onCacheReady() {
			ready.incrementAndGet();
		}

		@Override
		public void onCacheUpdate() {
			updates.incrementAndGet();
		}

		@Override
		public void onCacheEnd() {
			ends.incrementAndGet();
		}
	};

	@Before
	public void setUp() throws IOException {
		// Seed 1 gives the same bytes on every run.
		new Random(1).nextBytes(video);
		// Port 0 lets the system choose a free port; url() reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/glass/web/glassactivation.mp4", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The exact length is sent before the body, so the client knows the total size in
				// advance.
				exchange.sendResponseHeaders(200, video.length);
				OutputStream out = exchange.getResponseBody();
				out.write(video);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void videoIsWrittenAndReported() throws Exception {
		File file = new File(folder.getRoot(), "glassactivation.mp4");
		DownloadThread thread = new DownloadThread();
		thread.setParameters(callback, url("/glass/web/glassactivation.mp4"), file.getPath());
		thread.start();
		// join waits at most ten seconds; if the thread is still running, the assertions fail
		// instead of the test hanging.
		thread.join(10000);

		assertArrayEquals(video, Files.readAllBytes(file.toPath()));
		assertEquals(1, ready.get());
		// The whole 1300 KiB file produces exactly one update call here.
		assertEquals(1, updates.get());
		assertEquals(1, ends.get());
	}

	@Test
	public void failedDownloadLeavesNoFile() throws Exception {
		File file = new File(folder.getRoot(), "glassactivation.mp4");
		DownloadThread thread = new DownloadThread();
		// No context covers this path, so the server answers 404.
		thread.setParameters(callback, url("/glass/web/missing.mp4"), file.getPath());
		thread.start();
		thread.join(10000);

		// No partial file is left, and neither the ready nor the end callback ran; updates are not
		// counted here.
		assertFalse(file.exists());
		assertEquals(0, ready.get() + ends.get());
	}
}
