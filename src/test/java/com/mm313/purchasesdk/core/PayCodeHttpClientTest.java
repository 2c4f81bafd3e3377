package com.mm313.purchasesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
 * Each request builder's XML goes through PayCodeHttpClient to a server on 127.0.0.1, and the
 * reply the test writes comes back through the matching parser.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCodeHttpClientTest {

	private static final String APP_ID = "300001";
	private static final String PAY_CODE = "30000100001";

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String path;
	private String body;
	private String reply;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			path = exchange.getRequestURI().getPath();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		HostListener.onMobileNetwork(context);
		System.setProperty("mm313.billing.server", "127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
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
		order.fromBundle(b);
		return order;
	}

	// A reply whose RespMd5 is right for its randNum and an empty verify key.
	private static String signed(String root, String returnCode, String fields) throws Exception {
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest("123456".getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02X", b));
		}
		return "<?xml version='1.0' encoding='UTF-8'?><" + root + "><ReturnCode>" + returnCode
				+ "</ReturnCode>" + fields + "<randNum>123456</randNum><RespMd5>" + md5
				+ "</RespMd5></" + root + ">";
	}

	@Test
	public void authRequestGoesToTrusted4AndItsPayNeededReplyIsParsed() throws Exception {
		reply = signed("Trusted4AuthResp", "2", "<SessionID>S9</SessionID><CheckID>K9</CheckID>");
		AuthResponse response = new AuthResponse();

		assertFalse(new PayCodeHttpClient(context).isValid(new AuthRequestBuilder(), response, order()));

		assertEquals("/trusted4", path);
		assertTrue(body, body.contains("<Trusted4AuthReq>"));
		assertTrue(body, body.contains("<PayCode>" + PAY_CODE + "</PayCode>"));
		assertTrue(body, body.contains("<AppID>" + APP_ID + "</AppID>"));
		assertEquals("K9", response.getCheckId());
		assertEquals("S9", response.getSessionId());
		assertEquals(244, BasePurchase.getStatusCode());
	}

	@Test
	public void replyWithAWrongRespMd5IsRefused() throws Exception {
		reply = signed("Trusted4AuthResp", "2", "").replace("<randNum>123456", "<randNum>654321");

		assertFalse(new PayCodeHttpClient(context).isValid(new AuthRequestBuilder(), new AuthResponse(), order()));
		assertEquals(121, BasePurchase.getStatusCode());
	}

	@Test
	public void queryRequestGoesToTrustAndItsNoOrderReplyIsParsed() throws Exception {
		reply = signed("Trusted2QueryResp", "1", "<OrderID>O7</OrderID><TradeID>T7</TradeID>");
		OrderInfo order = order();

		assertEquals("O7", new PayCodeHttpClient(context).buildSign(new QueryResponseParser(), order));

		assertEquals("/trust", path);
		assertTrue(body, body.contains("<Trusted2QueryReq>"));
		assertTrue(body, body.contains("<PayCode>" + PAY_CODE + "</PayCode>"));
		assertEquals(500, BasePurchase.getStatusCode());
		assertEquals("T7", order.getTradeId());
	}

	@Test
	public void unsubscribeRequestGoesToTrustAndItsReplyIsParsed() throws Exception {
		reply = signed("Trusted2UnSubsResp", "0", "");
		UnsubscribeResponseParser parser = new UnsubscribeResponseParser();

		assertEquals(reply, new PayCodeHttpClient(context).buildRequestBody(
				new UnsubscribeRequestBuilder(), parser, order()));

		assertEquals("/trust", path);
		assertTrue(body, body.contains("<Trusted2UnSubsReq>"));
		assertTrue(body, body.contains("<AppID>" + APP_ID + "</AppID>"));
		assertEquals("0", parser.getReturnCode());
	}

	@Test
	public void payCodeListIsFetchedFromTrusted3AndStoredForTheApp() throws Exception {
		reply = signed("Trusted3PayCodeQryResp", "0", "<PayCodeList><Count>2</Count>"
				+ "<PayCode><ID>" + PAY_CODE + "</ID><Type>1</Type></PayCode>"
				+ "<PayCode><ID>30000100002</ID><Type>0</Type></PayCode></PayCodeList>");

		assertEquals("", PayCodeManager.getPayCodeInfo(context, order()));

		assertEquals("/trusted3", path);
		assertTrue(body, body.contains("<Trusted3PayCodeQryReq>"));
		assertTrue(body, body.contains("<AppID>" + APP_ID + "</AppID>"));
		assertEquals(1, PayCodeStore.getPayCodeType(APP_ID, PAY_CODE));
		assertEquals(0, PayCodeStore.getPayCodeType(APP_ID, "30000100002"));
		assertEquals(-1, PayCodeStore.getPayCodeType(APP_ID, "30000199999"));
	}
}
