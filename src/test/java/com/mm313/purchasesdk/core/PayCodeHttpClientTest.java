package com.mm313.purchasesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.mm313.purchasesdk.HostListener;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PayCodeHttpClient's check of a reply that a server on 127.0.0.1 writes: its RespMd5 decides.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCodeHttpClientTest {

	private static final String APP_ID = "300001";
	private static final String PAY_CODE = "30000100001";

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String reply;

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port, which is read back below for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request body is read fully before the reply is sent.
			exchange.getRequestBody().readAllBytes();
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		HostListener.onMobileNetwork(context);
		// The same shadowed network and SIM as the facade tests.
		System.setProperty("mm313.billing.server", "127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing the property keeps later tests from reaching this stopped server.
		System.clearProperty("mm313.billing.server");
	}

	static OrderInfo order() {
		Bundle b = new Bundle();
		b.putString("APPID", APP_ID);
		b.putString("APPKEY", "APPKEY01");
		b.putString("PAYCODE", PAY_CODE);
		b.putString("PROGRAMID", "P01");
		b.putString("CHANNELID", "C01");
		b.putString("VERSION", "1.0");
		b.putString("TIMESTAMP", "1700000000");
		b.putString("TRADEID", "T01");
		b.putString("STATICMARK", "M01");
		OrderInfo order = new OrderInfo();
		// fromBundle reads the upper-case keys above into the order.
		order.fromBundle(b);
		return order;
	}

	// A reply whose RespMd5 is right for its randNum and an empty verify key.
	private static String signed(String root, String returnCode, String fields) throws Exception {
		StringBuilder md5 = new StringBuilder();
		// RespMd5 is the upper-case hex MD5 of the randNum text "123456", so it matches only while
		// randNum stays 123456.
		for (byte b : MessageDigest.getInstance("MD5").digest("123456".getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02X", b));
		}
		return "<?xml version='1.0' encoding='UTF-8'?><" + root + "><ReturnCode>" + returnCode
				+ "</ReturnCode>" + fields + "<randNum>123456</randNum><RespMd5>" + md5
				+ "</RespMd5></" + root + ">";
	}

	@Test
	public void payNeededReplyIsTakenWithItsRespMd5AndRefusedWithAWrongOne() throws Exception {
		// With a matching digest, ReturnCode 2 in an auth reply makes isValid false with status
		// 244.
		reply = signed("Trusted4AuthResp", "2", "");
		assertFalse(new PayCodeHttpClient(context).isValid(new AuthRequestBuilder(), new AuthResponse(), order()));
		assertEquals(244, BasePurchase.getStatusCode());

		// Changing randNum to 654321 leaves the old digest in place, so the reply fails its check
		// and the status is 121 instead.
		reply = reply.replace("<randNum>123456", "<randNum>654321");
		assertFalse(new PayCodeHttpClient(context).isValid(new AuthRequestBuilder(), new AuthResponse(), order()));
		assertEquals(121, BasePurchase.getStatusCode());
	}

	/** Pay-code list tags after the list, such as the reply's own PayCode, are read past. */
	@Test
	public void repliesWithAPayCodeAfterTheirPayCodeListAreRead() throws Exception {
		String list = "<PayCodeList><Count>1</Count><PayCode><ID>" + PAY_CODE + "</ID><Type>0</Type></PayCode>"
				+ "</PayCodeList><PayCode>" + PAY_CODE + "</PayCode>";
		// A pay-code query reply carrying a one-entry list plus a trailing PayCode element must
		// still yield pay-code info.
		reply = signed("Trusted3PayCodeQryResp", "0", list);
		assertNotNull(PayCodeManager.getPayCodeInfo(context, order()));

		// The same trailing elements in an auth reply still reach the 244 outcome of the first
		// test.
		reply = signed("Trusted4AuthResp", "2", list);
		assertFalse(new PayCodeHttpClient(context).isValid(new AuthRequestBuilder(), new AuthResponse(), order()));
		assertEquals(244, BasePurchase.getStatusCode());
	}
}
