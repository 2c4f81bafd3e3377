/*
 * Runs HttpRequester against a local HTTP server whose replies are XML bodies picked by request
 * path. It checks that the factories registered with XmlParser turn each reply into its typed
 * object. Replies whose root is an exception, or a root no factory knows, must surface as an
 * IOException with a given message. The server address reaches the requester through a system
 * property that is set before each test and cleared after it.
 */
package com.renlatro.baseHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import com.renlatro.baseHttp.model.ExceptionXmlFactory;
import com.renlatro.baseHttp.model.ServerMtkFeeResponseXml;
import com.renlatro.baseHttp.model.ServerMtkFeeResponseXmlFactory;
import com.renlatro.baseHttp.model.ServertMtkRegisterResponceXml;
import com.renlatro.baseHttp.model.ServertMtkRegisterResponceXmlFactory;
import com.renlatro.util.ServerConfig;
import com.renlatro.util.xml.XmlParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
	/** Reply body by request path. */
	private final Map<String, String> replies = new HashMap<String, String>();
	private HttpServer server;
	private HttpRequester requester;

	@Before
	public void setUp() throws Exception {
		// as SdkBootstrap registers them
		XmlParser.registerFactory(new ServerMtkFeeResponseXmlFactory());
		XmlParser.registerFactory(new ServertMtkRegisterResponceXmlFactory());
		XmlParser.registerFactory(new ExceptionXmlFactory());
		// Port 0 lets the system pick a free port, which is read back from the server address
		// below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path goes to this handler. The request body is drained first, then the reply is
		// the body stored under the path without its leading slash, so "/fee" looks up "fee".
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] body = replies.get(exchange.getRequestURI().getPath().substring(1)).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.setProperty(ServerConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		// init sets the given address; the setting above still wins
		ServerConfig.baseUrl = "https://billing.example/";
		final Handler handler = new Handler(Looper.getMainLooper());
		requester = new HttpRequester(new HttpEnvironment() {
			public Handler getHandler() {
				return handler;
			}

			// The anonymous environment reads the requester field at call time, so it hands back
			// the requester built here once the constructor has returned.
			public HttpRequester createRequester() {
				return requester;
			}
		});
	}

	@After
	public void tearDown() {
		// Cleared so the next test, or another class, does not reach this server after it stops.
		System.clearProperty(ServerConfig.SERVER_PROPERTY);
		server.stop(0);
	}

	@Test
	public void registeredFactoriesTurnXmlRepliesIntoTheirObjects() throws Exception {
		replies.put("fee", "<?xml version=\"1.0\"?><MTKFEERESP><REGISTERURL>http://r/</REGISTERURL>"
				+ "<RESULTCODE>0</RESULTCODE><RESULTMSG>ok</RESULTMSG></MTKFEERESP>");
		replies.put("register", "<mtkRegister><resultCode>1</resultCode><resultMsg>done</resultMsg>"
				+ "<userId>u42</userId></mtkRegister>");
		// The path names the reply, and the third argument gives the type the parsed reply is
		// returned as.
		ServerMtkFeeResponseXml fee = requester.execute("fee", null, ServerMtkFeeResponseXml.class);
		assertEquals("http://r/", fee.getRegisterurl());
		assertEquals("0", fee.getResultcode());
		assertEquals("ok", fee.getResultmsg());
		ServertMtkRegisterResponceXml register = requester.execute("register", null, ServertMtkRegisterResponceXml.class);
		assertEquals("1", register.getResultCode());
		assertEquals("done", register.getResultMsg());
		assertEquals("u42", register.getUserId());
	}

	@Test
	public void exceptionAndUnknownRootRepliesFail() throws Exception {
		replies.put("boom", "<exception><errorCode>500</errorCode><errorMsg>server down</errorMsg></exception>");
		replies.put("odd", "<somethingElse><a>1</a></somethingElse>");
		assertFailure("boom", "server down");
		assertFailure("odd", "unknown reply");
	}

	/**
	 * Runs a request that is expected to fail. A success fails the test with the path as its
	 * message, and an IOException must carry exactly the given message.
	 */
	private void assertFailure(String path, String message) {
		try {
			requester.execute(path, null, ServerMtkFeeResponseXml.class);
			fail(path);
		} catch (IOException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
