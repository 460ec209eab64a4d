package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mirivio.one_card.tool.ApiClient;
import com.mirivio.one_card.tool.AppContext;
import com.mirivio.one_card.tool.AppException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The backend calls' failures, each with its AppException toast. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	@Rule
	public Backend backend = new Backend();

	private final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();

	/**
	 * Passes only if the call throws AppException. The exception's own toast text is then
	 * compared, which checks both the failure kind and its message.
	 */
	private void assertToast(String expected, Callable call) {
		try {
			call.run();
			fail("no AppException");
		} catch (AppException e) {
			e.makeToast(ac);
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
		}
	}

	interface Callable {
		void run() throws AppException;
	}

	@Test
	public void non200ReplyGivesItsStatusCode() {
		String url = "http://127.0.0.1:" + backend.server.getPort() + "/images/none.png";
		// The backend has no such path, so the reply is 404 and that code appears in the toast.
		assertToast("网络异常，错误码：404", () -> ApiClient.getNetBitmap(url));
	}

	@Test
	public void malformedBodyIsAParseError() throws Exception {
		// Port 0 takes any free port. This server answers every path with HTML instead of the
		// expected data.
		HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		html.createContext("/", ex -> {
			byte[] body = "<html>busy</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		html.start();
		// This replaces the address the Backend rule set. The next Backend restart sets it again.
		System.setProperty("onecard.server", "http://127.0.0.1:" + html.getAddress().getPort());
		try {
			assertToast(ac.getString(R.string.xml_parser_failed), () -> ac.getAdvert(1, 1, 1));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			html.stop(0);
		}
	}

	@Test
	public void refusedConnectionIsNoNetwork() {
		// With the server stopped nothing listens on the port, so the connection is refused.
		backend.server.stop();
		assertToast(ac.getString(R.string.network_not_connected), () -> ac.changeTel("1", "2"));
	}
}
