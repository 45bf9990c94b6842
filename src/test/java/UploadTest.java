/*
 * Submits scores through the Submit command and reads the result from the status line that
 * handleState sets. A server listening on the http.proxyPort property plays the game center: the
 * stubs program in its own process, or an in-test HttpServer.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * The Submit command's upload, sent through the proxy setting to the game center stand-in.
 */
public class UploadTest {

	/**
	 * Returns whatever status is shown after up to 10 s of polling, so a timeout shows up in the
	 * assert message.
	 */
	static String submit(GameScreen screen, String outcome) throws InterruptedException {
		screen.uploadStatus = "";
		screen.commandAction(screen.submitCommand, screen);
		for(int i = 0; i < 100 && !screen.uploadStatus.startsWith(outcome); i++)
			Thread.sleep(100);
		return screen.uploadStatus;
	}

	@Test
	public void anUploadShowsTheRankThatTheGameCenterAnswers() throws Exception {
		GameScreen screen = GameTest.game();
		Process center = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameCenter.java",
			System.getProperty("http.proxyPort")).redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(center.getInputStream()));
			// Waits for the server's start line so the upload is not sent before it listens.
			assertTrue(out.readLine().startsWith("game center stand-in"));

			// The server process is fresh, so this score is the only one kept for the gameid.
			assertEquals("rank 1 of 1", submit(screen, "rank"));
			String request = out.readLine();
			// The server logs each request line with the host it was addressed to, and val1 to
			// val3 must carry savedStats.
			assertTrue(request, request.startsWith("GET http://10.0.0.172/gamecenter/night2.jsp?type=1&gameid=6&val1="
				+ GameScreen.savedStats[0] + "&val2=" + GameScreen.savedStats[1] + "&val3=" + GameScreen.savedStats[2]));
			assertTrue(request, request.endsWith(" for 203.0.113.10:8080"));
		} finally {
			// Waiting for exit frees the port for later tests.
			center.destroy();
			center.waitFor();
		}
	}

	@Test
	public void anUploadWithNoGameCenterFails() throws Exception {
		// With nothing listening on the proxy port, the upload fails.
		assertEquals("Upload failed", submit(GameTest.game(), "Upload failed"));
	}

	@Test
	public void aReplyWithNoLengthIsKeptWhole() throws Exception {
		GameScreen screen = GameTest.game();
		// "rank 1 of " plus 600 nines makes 610 bytes.
		final byte[] reply = ("rank 1 of " + new String(new char[600]).replace('\0', '9')).getBytes("US-ASCII");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", exchange -> {
			// A length of 0 makes HttpServer send the body chunked.
			exchange.sendResponseHeaders(200, 0);	// chunked, no length
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			assertEquals(new String(reply, "US-ASCII"), submit(screen, "rank"));
			// The whole 610-byte reply lands in data.
			assertEquals(reply.length, screen.downloader.data.length);
		} finally {
			server.stop(0);
		}
	}
}
