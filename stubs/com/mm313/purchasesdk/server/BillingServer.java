// Stand-in for the carrier's billing server (/trust, /trusted3, /trusted4 and /taac on the host
// that GlobalConfig names): a billing service is not rebuilt here. Point the SDK at it with the
// system property mm313.billing.server, which start() sets.
package com.mm313.purchasesdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML that the SDK's request builders post and answers in the XML its parsers read. It
 * starts unpaid: no order and no licence exist until a caller's own markPaid. ReturnCode values:
 * 0 ordered (query, auth, purchase check) or done (unsubscribe, pay-code list); 1 no such order
 * (query, unsubscribe) or not paid (order); 2 pay needed, with a check-code image (auth,
 * purchase check); 3 wrong check code (order); 5 unknown pay code; 428 a weak code, to be ordered
 * by SMS (auth, purchase check). 2 and 428 carry the pay code's name and price, and the security
 * data (EnMethod) when the request has a public key. The copyright service (/taac) always
 * refuses. Each reply carries randNum and RespMd5, the upper-case hex MD5 of randNum.
 */
public final class BillingServer {

	/** The system property that GlobalConfig reads for the billing server's host:port. */
	public static final String PROPERTY = "mm313.billing.server";

	private static final long YEAR_MS = 365L * 24 * 3600 * 1000;
	// 3x5 glyphs of the digits 0-9, row by row, for the check-code image
	private static final String[] DIGITS = { "111101101101111", "010110010010111",
			"111001111100111", "111001111001111", "101101111001001", "111100111001111",
			"111100111101111", "111001001001001", "111101111101111", "111101111001111" };

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	// pay code -> {app id, type, name, price}
	private final Map<String, String[]> payCodes = new ConcurrentHashMap<>();
	// pay code -> {order id, trade id, paid at (ms)}
	private final Map<String, String[]> orders = new ConcurrentHashMap<>();
	// check id -> the check code drawn in its image
	private final Map<String, String> checkCodes = new ConcurrentHashMap<>();
	private volatile String lastCheckCode;

	private BillingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	/** Listens on 127.0.0.1 at a free port and points the SDK at it. */
	public static BillingServer start() throws IOException {
		BillingServer billing = new BillingServer();
		billing.server.start();
		System.setProperty(PROPERTY, billing.getAddress());
		return billing;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty(PROPERTY);
	}

	/** host:port */
	public String getAddress() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Puts a pay code on sale for an app; type 0 is a strong (online) code, 1 a weak (SMS) one. */
	public void addPayCode(String appId, String payCode, int type, String name, String price) {
		payCodes.put(payCode, new String[] { appId, String.valueOf(type), name, price });
	}

	/** The test's own call: the pay code now has a paid order. */
	public void markPaid(String payCode) {
		orders.put(payCode, new String[] { newId(), newId(), String.valueOf(System.currentTimeMillis()) });
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			String path = exchange.getRequestURI().getPath();
			Element request = parse(exchange);
			if (path.equals("/taac")) {
				reply = "<applyCopyrightDeclarationResp><result>0</result>"
						+ "<errormsg>copyright declaration refused</errormsg></applyCopyrightDeclarationResp>";
			} else if (path.equals("/trusted3") && request.getTagName().equals("Trusted3PayCodeQryReq")) {
				reply = payCodeList(request);
			} else if (path.equals("/trust") && request.getTagName().equals("Trusted2QueryReq")) {
				reply = query(request);
			} else if (path.equals("/trust") && request.getTagName().equals("Trusted2UnSubsReq")) {
				reply = unsubscribe(request);
			} else if (path.equals("/trusted4") && request.getTagName().equals("Trusted4OrderReq")) {
				reply = order(request);
			} else if (path.equals("/trusted4") || path.equals("/trusted3")) {
				reply = auth(request);
			} else {
				status = 404;
				reply = "";
			}
		} catch (Exception e) {
			status = 400;
			reply = "";
		}
		byte[] body = (status == 200 ? "<?xml version='1.0' encoding='UTF-8'?>" + reply : reply)
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// The body comes as a plain StringEntity: its charset is the Content-Type's, else ISO-8859-1.
	private static Element parse(HttpExchange exchange) throws Exception {
		byte[] bytes = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Charset charset = StandardCharsets.ISO_8859_1;
		if (type != null && type.contains("charset=")) {
			charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
		}
		InputSource source = new InputSource(new StringReader(new String(bytes, charset)));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source)
				.getDocumentElement();
	}

	private String payCodeList(Element request) {
		String appId = text(request, "AppID");
		StringBuilder list = new StringBuilder();
		int count = 0;
		for (Map.Entry<String, String[]> entry : payCodes.entrySet()) {
			if (entry.getValue()[0].equals(appId)) {
				list.append("<PayCode><ID>").append(escape(entry.getKey())).append("</ID><Type>")
						.append(entry.getValue()[1]).append("</Type></PayCode>");
				count++;
			}
		}
		return reply(request, "0", "<PayCodeList><Count>" + count + "</Count>" + list + "</PayCodeList>");
	}

	private String query(Element request) {
		String[] order = orders.get(text(request, "PayCode"));
		if (order == null) {
			return reply(request, "1", "<ErrorMsg>no order for this pay code</ErrorMsg>");
		}
		return reply(request, "0", licence(request, order));
	}

	private String unsubscribe(Element request) {
		if (orders.remove(text(request, "PayCode")) == null) {
			return reply(request, "1", "<ErrorMsg>no order for this pay code</ErrorMsg>");
		}
		return reply(request, "0", "");
	}

	// Licence check (trusted4) and purchase check (trusted3): ordered, or pay needed.
	private String auth(Element request) throws Exception {
		String payCode = text(request, "PayCode");
		String[] order = orders.get(payCode);
		if (order != null) {
			return reply(request, "0", licence(request, order));
		}
		String[] item = payCodes.get(payCode);
		if (item == null || !item[0].equals(text(request, "AppID"))) {
			return reply(request, "5", "<ErrorMsg>unknown pay code</ErrorMsg>");
		}
		String info = "<PaycodeInfo><type id=\"" + item[1] + "\"/>"
				+ "<Item id=\"itemname\" name=\"Product\" value=\"" + escape(item[2]) + "\"/>"
				+ "<Item id=\"itemprice\" name=\"Price\" value=\"" + escape(item[3]) + "\"/></PaycodeInfo>"
				+ enMethod(text(request, "PubKey"));
		if (item[1].equals("1")) {
			return reply(request, "428", "<ErrorMsg>order this pay code by SMS</ErrorMsg>" + info);
		}
		String checkId = newId();
		String code = String.format("%04d", random.nextInt(10000));
		checkCodes.put(checkId, code);
		lastCheckCode = code;
		return reply(request, "2", "<SessionID>" + newId() + "</SessionID><CheckID>" + checkId
				+ "</CheckID><CheckCode>" + Base64.getEncoder().encodeToString(image(code))
				+ "</CheckCode><PayPassStatus>0</PayPassStatus><SmsCodeSwitch>0</SmsCodeSwitch>"
				+ "<TradeID>" + newId() + "</TradeID>" + info);
	}

	// The security data (EnMethod) for the request's public key, in the six comma-separated fields
	// that the SDK splits: security id, method, random, key version, timestamp and a new report
	// key (X.509, Base64), with which the SDK encrypts its reports. RSA-encrypted with the
	// request's key block by block, as Base64; none without a key.
	private String enMethod(String publicKey) throws GeneralSecurityException {
		if (publicKey.isEmpty()) {
			return "";
		}
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		byte[] plain = (newId() + ",RSA," + random.nextInt(1000000) + ",1," + System.currentTimeMillis() / 1000
				+ "," + Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded()))
				.getBytes(StandardCharsets.UTF_8);
		RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		int block = key.getModulus().bitLength() / 8 - 11;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < plain.length; i += block) {
			out.writeBytes(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
		}
		return "<EnMethod>" + Base64.getEncoder().encodeToString(out.toByteArray()) + "</EnMethod>";
	}

	/** The code drawn in the last check-code image, as the user reads it. */
	public String getLastCheckCode() {
		return lastCheckCode;
	}

	// Order (trusted4): 3 when the check code is not the one drawn for its check id, else 1 not
	// paid, as nothing pays; 0 with the licence once a caller's markPaid made the order.
	private String order(Element request) {
		String[] order = orders.get(text(request, "PayCode"));
		if (order != null) {
			return reply(request, "0", licence(request, order));
		}
		String code = checkCodes.get(text(request, "CheckID"));
		if (code == null || !code.equals(text(request, "CheckCode"))) {
			return reply(request, "3", "<ErrorMsg>wrong check code</ErrorMsg>");
		}
		return reply(request, "1", "<ErrorMsg>not paid</ErrorMsg>");
	}

	// Order fields and the licence file (Base64 of its XML) of a paid pay code.
	private String licence(Element request, String[] order) {
		long paidAt = Long.parseLong(order[2]);
		String validDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(paidAt + YEAR_MS));
		String file = "<License><AppID>" + escape(text(request, "AppID")) + "</AppID><PayCode>"
				+ escape(text(request, "PayCode")) + "</PayCode><OrderID>" + order[0]
				+ "</OrderID><NotBefore>" + paidAt + "</NotBefore><NotAfter>" + (paidAt + YEAR_MS)
				+ "</NotAfter></License>";
		return "<OrderID>" + order[0] + "</OrderID><TradeID>" + order[1] + "</TradeID><OnderValidDate>"
				+ validDate + "</OnderValidDate><AuthFile>"
				+ Base64.getEncoder().encodeToString(file.getBytes(StandardCharsets.UTF_8)) + "</AuthFile>";
	}

	private String reply(Element request, String returnCode, String body) {
		String root = request.getTagName().replace("Req", "Resp");
		String randNum = String.valueOf(100000 + random.nextInt(900000));
		return "<" + root + "><MsgType>" + root + "</MsgType><ReturnCode>" + returnCode
				+ "</ReturnCode>" + body + "<randNum>" + randNum + "</randNum><RespMd5>"
				+ md5(randNum) + "</RespMd5></" + root + ">";
	}

	// The check code drawn as a PNG, one digit glyph per 4 cells.
	private static byte[] image(String code) throws IOException {
		int cell = 6;
		BufferedImage img = new BufferedImage((code.length() * 4 + 1) * cell, 7 * cell,
				BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				int col = x / cell - 1, row = y / cell - 1;
				boolean ink = col >= 0 && col % 4 < 3 && col / 4 < code.length() && row >= 0 && row < 5
						&& DIGITS[code.charAt(col / 4) - '0'].charAt(row * 3 + col % 4) == '1';
				img.setRGB(x, y, ink ? 0x202020 : 0xF0F0F0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	private String newId() {
		return md5(System.nanoTime() + ":" + random.nextLong()).substring(0, 20);
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
