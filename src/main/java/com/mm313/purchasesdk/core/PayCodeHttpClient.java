/*
 * Sends purchase-related XML over HTTP POST and turns the server's return codes into SDK result
 * codes. Three private senders carry the traffic: postWithRetry can sign the request and rebuilds
 * it on each of up to three attempts, postRequest does the same without signing, and postPayload
 * resends one fixed body. The public PayProcessor methods pick a URL from GlobalConfig, call a
 * sender with the caller's request and parser, then read the parser's return code and store the
 * outcome through BasePurchase.setLastCode. A failure shows up either as a null result or as a
 * PurchaseException thrown unchecked through sneakyThrow.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.ccit.mmwlan.WlanAuthClient;
import com.mm313.purchasesdk.core.config.SidSigner;
import com.mm313.ccit.mmwlan.vo.ProgressInfo;
import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.PurchaseException;
import com.mm313.purchasesdk.core.model.ResponseParser;
import com.mm313.purchasesdk.core.config.CarrierUtil;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.ResultChecker;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class PayCodeHttpClient implements PayProcessor {

	private static final String TAG = PayCodeHttpClient.class.getSimpleName();
	/**
	 * Used by the instance methods to get the HTTP client and build requests; buildRequest uses
	 * its own context argument instead.
	 */
	private Context context;

	public PayCodeHttpClient(final Context context) {
		this.context = context;
	}

	/**
	 * Returns the raw body when the server answers 200 and the parser accepts it. It returns null
	 * on a signing failure, a request that cannot be built or encoded, or a rejected response.
	 * Only a non-200 status or an exception during the exchange leads to another attempt; after
	 * three such attempts it throws PurchaseException 115.
	 */
	private static String postWithRetry(final Context context,
			final BaseRequest request, final String url,
			final ResponseParser responseParser, OrderInfo orderInfo) {
		orderInfo.setErrorMessage(null);
		HttpClient client = CarrierUtil.getHttpClient(context);
		if (null == client) {
			// A missing client stops the call before any attempt, and code 110 is both stored and
			// thrown.
			BasePurchase.setLastCode(110);
			throw sneakyThrow(new PurchaseException(110));
		}
		// One HttpPost serves every attempt; only its entity is replaced each time.
		HttpPost httpPost = new HttpPost(url);
		Logger.debug(TAG, "url=" + url);
		for (int i = 0; i < 3; ++i) {
			// Signing is redone on every attempt. Without an initialised CA SDK the request goes
			// out unsigned; otherwise a fresh sid is requested for the app id, and a nonzero count
			// ends the call with code 118.
			if (GlobalConfig.getFeatureEnabled()) {
				try {
					if (!PurchaseInternal.isCASDKInited(context)) {
						request.setSignInfo(null);
					} else {
						ProgressInfo p = SidSigner.requestSid(orderInfo.getAppId(), null);
						if (p.getCount() != 0) {
							// 请求 sid 失败
							SidSigner.close();
							Logger.error(TAG, "mobile failed to make sidSignature.code=" + p.getCount());
							BasePurchase.setLastCode(118);
							return null;
						}
						request.setSignInfo(p);
					}
				} catch (Exception e) {
					// Any exception while signing also ends the call with code 118, with no retry.
					Logger.error(TAG, "mobile failed to make sidSignature.code=118");
					BasePurchase.setLastCode(118);
					return null;
				}
			}
			String requestString;
			try {
				// The attempt index is passed as the key, so the three tries build with "0", "1"
				// and "2".
				requestString = request.buildRequestXml(context, orderInfo, "" + i);
				// A failed build returns null without setting a last code here.
				if (requestString == null) {
					Logger.error(TAG, "failed to make query request.code=");
					return null;
				}
				Logger.debug(TAG, "request : code = " + requestString);
			} catch (Exception e) {
				Logger.debug(TAG, "failed to make query request.exception.code=", e);
				return null;
			}
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(requestString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}

			Logger.debug(TAG, "request : code = " + requestString);
			httpPost.setEntity(stringEntity);
			try {
				long codeLong = System.currentTimeMillis();
				HttpResponse response = client.execute(httpPost);
				Logger.debug(TAG, "Req/Resp Time: " + (System.currentTimeMillis() - codeLong));
				// Any status other than 200 falls through to the next attempt without reading the
				// body.
				int statusLine = response.getStatusLine().getStatusCode();
				if (statusLine == 200) {
					String responseAsString = EntityUtils.toString(
							response.getEntity(), "utf-8");
					Logger.debug(TAG, responseAsString);
					// A parser rejection is final: it stores 119 and returns null instead of
					// retrying.
					if (responseParser.parse(responseAsString, orderInfo)) {
						return responseAsString;
					} else {
						BasePurchase.setLastCode(119);
						return null;
					}
				}
			} catch (Exception e) {
				// Exceptions from execute, reading the body or parsing are logged, and the loop
				// tries again.
				Logger.debug(TAG, "network failed", e);
			}
		}
		Logger.error(TAG, "http response network timeout");
		// Reached only after three attempts that each got a non-200 status or an exception.
		throw sneakyThrow(new PurchaseException(115));
	}

	/**
	 * Follows postWithRetry step for step, with the same three attempts and the same 110, 119 and
	 * 115 outcomes, but it never touches the request's signature.
	 */
	private String postRequest(BaseRequest request, String url,
			ResponseParser responseParser, OrderInfo orderInfo) {
		orderInfo.setErrorMessage(null);
		HttpClient client = CarrierUtil.getHttpClient(context);
		if (null == client) {
			BasePurchase.setLastCode(110);
			throw sneakyThrow(new PurchaseException(110));
		}
		HttpPost httpPost = new HttpPost(url);
		Logger.debug(TAG, "url=" + url);
		for (int i = 0; i < 3; ++i) {
			String requestString;
			try {
				requestString = request.buildRequestXml(context, orderInfo, ""	+ i);
				if (requestString == null) {
					Logger.error(TAG, "failed to make query request.code=");
					return null;
				}
				Logger.debug(TAG, "request : code = " + requestString);
			} catch (Exception e) {
				Logger.debug(TAG, "failed to make query request.exception.code=", e);
				return null;
			}
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(requestString);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}

			Logger.debug(TAG, "request : code = " + requestString);
			httpPost.setEntity(stringEntity);
			try {
				long codeLong = System.currentTimeMillis();
				HttpResponse response = client.execute(httpPost);
				Logger.debug(TAG, "Req/Resp Time: " + (System.currentTimeMillis() - codeLong));
				int statusLine = response.getStatusLine().getStatusCode();
				if (statusLine == 200) {
					String responseAsString = EntityUtils.toString(
							response.getEntity(), "utf-8");
					Logger.debug(TAG, responseAsString);
					if (responseParser.parse(responseAsString, orderInfo)) {
						return responseAsString;
					} else {
						BasePurchase.setLastCode(119);
						return null;
					}
				}
			} catch (Exception e) {
				Logger.debug(TAG, "network failed", e);
			}
		}
		Logger.error(TAG, "http response network timeout");
		throw sneakyThrow(new PurchaseException(115));
	}

	/**
	 * Sends one prebuilt payload and never returns false: it returns true after a 200 and throws
	 * otherwise. A missing client and exchange failures both give code 115; an encoding failure
	 * gives 300.
	 */
	private static boolean postPayload(final Context context,
			final String payload, final String url,
			final ResponseParser responseParser, OrderInfo orderInfo) {
		orderInfo.setErrorMessage(null);
		HttpClient client = CarrierUtil.getHttpClient(context);

		if (null == client) {
			BasePurchase.setLastCode(115);
			throw sneakyThrow(new PurchaseException(115));
		}

		HttpPost httpPost = new HttpPost(url);
		StringEntity stringEntity;
		try {
			stringEntity = new StringEntity(payload);
		} catch (UnsupportedEncodingException e) {
			BasePurchase.setLastCode(300);
			e.printStackTrace();
			throw sneakyThrow(new PurchaseException(300));
		}
		httpPost.setEntity(stringEntity);
		Logger.debug(TAG, payload);

		// Only a non-200 status loops again, with the same entity. Any exception raised inside
		// this try stops the loop at once and is rethrown as code 115.
		for (int i = 0; i < 3; i++) {
			try {
				long codeLong = System.currentTimeMillis();
				HttpResponse response = client.execute(httpPost);
				Logger.debug(TAG, "Req/Resp Time: " + (System.currentTimeMillis() - codeLong));
				int statusLine = response.getStatusLine().getStatusCode();
				if (statusLine == 200) {
					String responseAsString = EntityUtils.toString(
							response.getEntity(), "utf-8");
					Logger.debug(TAG, responseAsString);
					if (responseParser.parse(responseAsString, orderInfo)) {
						// Success resets the last code to 0; the other senders never do this.
						BasePurchase.setLastCode(0);
					} else {
						BasePurchase.setLastCode(232);
						throw sneakyThrow(new PurchaseException(232));
					}
					return true;
				}
			} catch (Exception e) {
				BasePurchase.setLastCode(115);
				throw sneakyThrow(new PurchaseException(115));
			}
		}
		BasePurchase.setLastCode(115);
		Logger.error(TAG, "http response network timeout");
		throw sneakyThrow(new PurchaseException(115));

	}

	/**
	 * Queries the third trusted URL. Return codes 0, 1 and 2 map to 105, 1 and 2 and are returned
	 * without being stored; every other code is stored. A missing return code counts as 20 and,
	 * like any unlisted value, leaves 709: "12" gives 703, but "20" gives 709. A non-numeric code
	 * throws NumberFormatException.
	 */
	@Override
	public final int checkResult(BaseRequest request, ResponseParser parser,
			OrderInfo orderInfo) {
		int code = 709;
		String string = postWithRetry(context, request, GlobalConfig.getTrustedUrl3(context),
				parser, orderInfo);
		if (string != null) {
			String returnCode = parser.getReturnCode();
			int s = returnCode == null ? 20 : Integer.valueOf(returnCode);
			if (s == 0) {
				code = 105;
			} else if (s == 1) {
				code = 1;
			} else if (s == 2) {
				code = 2;
			} else {
				if (s == 5) {
					code = 701;
				} else if (s == 11) {
					code = 702;
				} else if (s == 12) {
					code = 703;
				} else if (s == 13) {
					code = 704;
				} else if (s == 17) {
					code = 705;
				} else if (s == 18) {
					code = 706;
				} else if (s == 19) {
					code = 707;
				} else if (s == 9019) {
					code = 708;
				} else if (s == 428) {
					code = 286;
				}
				BasePurchase.setLastCode(code);
			}
		} else {
			BasePurchase.setLastCode(709);
		}
		return code;
	}

	@Override
	public final String buildRequest(Context context, OrderInfo orderInfo) {
		orderInfo.setErrorMessage(null);
		CopyrightXmlBuilder cr = new CopyrightXmlBuilder();
		CopyrightResponseParser parser = new CopyrightResponseParser();
		String requestText = cr.buildRequestXml(context, orderInfo, null);
		postPayload(context, requestText, GlobalConfig.getCopyrightUrl(), parser, orderInfo);
		String copyrightDeclaration = null;
		if (null != parser.result
				&& Integer.valueOf(parser.result) == 1) {
			copyrightDeclaration = parser.copyrightDeclaration;
		} else {
			Logger.error(TAG, "get copyright failed: " + parser.errorMsg);
		}
		return copyrightDeclaration;
	}

	/**
	 * Queries an order through TrustedQueryRequest on the trust URL; a parser that is not a
	 * QueryResponseParser makes the cast throw. It returns the parsed order id even for error
	 * codes, and null when the exchange or verification fails.
	 */
	@Override
	public final String buildSign(ResponseParser parser, OrderInfo orderInfo) {
		orderInfo.setErrorMessage(null);
		BasePurchase.setUnknownError(false);
		BaseRequest mRequest = new TrustedQueryRequest();
		QueryResponseParser qrp = (QueryResponseParser) parser;
		String resultByXML = postWithRetry(context, mRequest,
				GlobalConfig.getTrustUrl(context), qrp, orderInfo);
		String response = null;
		if (null != resultByXML) {
			Logger.debug(TAG, "queryOrderId retcode=" + qrp.getReturnCode());
			int n = qrp.getReturnCode() == null ? 0 : Integer.valueOf(qrp.getReturnCode());

			// Return codes 0 and 100, a missing code counting as 0, are accepted only if
			// ResultChecker.verify passes with the order's verify key. Other codes skip
			// verification. A failed check stores 121.
			if ((n != 0 && n != 100)
					|| ResultChecker.verify(
							resultByXML, orderInfo.getVerifyKey())) {
				// 101 is the success code; case 0 changes it only when the auth file is missing.
				int code = 101;
				switch (n) {
				case 0:
					String authFile = AuthFileHelper.extractAuthFile(resultByXML);
					if (null == authFile || authFile.length() == 0) {
						BasePurchase.setLastCode(241);
						Logger.error(TAG, "auth file is null,code=241");
						code = 241;
					} else if (!GlobalConfig.getAutoBilling()) {
						Context authContext = context;
						orderInfo.getAuthData();
						AuthFileHelper.saveAuth(authContext, orderInfo, authFile, qrp.getOrderId());
						BasePurchase.setLastCode(104);
					}
					break;

				case 1:
					code = 500;
					break;

				case 2:
					code = 501;
					break;

				case 5:
					code = 502;
					break;

				case 11:
					code = 503;
					break;

				case 12:
					code = 504;
					break;

				case 13:
					code = 505;
					break;

				case 14:
					// Closes the sid signer when the feature flag is on and the WLAN client
					// otherwise, ignores errors from the close, and marks the purchase aborted.
					try {
						if (GlobalConfig.getFeatureEnabled()) {
							SidSigner.close();
						} else {
							WlanAuthClient.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					PurchaseInternal.setAborted();
					code = 506;
					break;

				case 15:
					code = 507;
					break;

				case 16:
					code = 508;
					break;

				case 17:
					code = 509;
					break;

				case 18:
					code = 511;
					break;

				case 19:
					code = 512;
					break;

				// Unlisted codes, a verified 100 among them, are stored unchanged and raise the
				// unknown-error flag.
				default:
					code = n;
					BasePurchase.setUnknownError(true);
					break;
				}

				BasePurchase.setLastCode(code);
				orderInfo.setOrderId(qrp.getOrderId());
				orderInfo.setValidDate(qrp.getValidDate());
				orderInfo.setTradeId(qrp.getTradeId());

				response = qrp.getOrderId();
			} else {
				BasePurchase.setLastCode(121);
				response = null;
			}
		} else {
			Logger.error(TAG, "get getOrderId failed: " + qrp.getReturnCode());
			response = null;
		}
		return response;
	}

	/**
	 * Posts to the fourth trusted URL and returns whatever postWithRetry gives back.
	 */
	@Override
	public final String buildSignedData(BaseRequest request, ResponseParser parser,
			OrderInfo orderInfo) {
		return postWithRetry(context, request, GlobalConfig.getTrustedUrl4(context),
				parser, orderInfo);
	}

	/**
	 * Returns true only for return code 0 with a non-empty auth file, which is saved and code 104
	 * stored. Every other path returns false. A null or empty response sets nothing here. Codes 0,
	 * 2, 6 and 100 that fail verification store 121. Other codes are mapped, for example 13 to
	 * 250.
	 */
	@Override
	public final boolean isValid(BaseRequest request, ResponseParser parser,
			OrderInfo orderInfo) {
		orderInfo.setErrorMessage(null);
		BasePurchase.setUnknownError(false);
		String response = postWithRetry(context, request, GlobalConfig.getTrustedUrl4(context),
				parser, orderInfo);
		if (null != response && response.length() > 0) {
			String returnCode = parser.getReturnCode();
			int n = returnCode == null ? 0 : Integer.valueOf(returnCode);
			if ((n == 0 || n == 2 || n == 6 || n == 100)
					&& !ResultChecker.verify(response, orderInfo.getVerifyKey())) {
				BasePurchase.setLastCode(121);
				return false;
			}
			Logger.debug(TAG, "checkAuth return code =" + n);
			if (n == 0) {
				String authFileData = AuthFileHelper.extractAuthFile(response);
				// The auth file goes onto the order before the emptiness check, even when it is
				// empty.
				orderInfo.setAuthFile(authFileData);
				if (null == authFileData || authFileData.length() == 0) {
					BasePurchase.setLastCode(241);
					Logger.error(TAG, "auth file is null,code=241");

					return false;
				}
				Context authContext = context;
				orderInfo.getAuthData();
				AuthFileHelper.saveAuth(authContext, orderInfo, authFileData, parser.getOrderId());
				BasePurchase.setLastCode(104);
				return true;
			} else {
				int code = n;
				if (n == 2) {
					code = 244;
				} else if (n == 1) {
					code = 246;
				} else if (n == 4) {
					code = 269;
				} else if (n == 3) {
					code = 245;
				} else if (n == 5) {
					code = 247;
				} else if (n == 6) {
					code = 265;
				} else if (n == 37) {
					code = 266;
				} else if (n == 11) {
					code = 248;
				} else if (n == 12) {
					code = 249;
				} else if (n == 13) {
					code = 250;
				} else if (n == 14) {
					try {
						if (GlobalConfig.getFeatureEnabled()) {
							SidSigner.close();
						} else {
							WlanAuthClient.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					PurchaseInternal.setAborted();
					code = 254;
				} else if (n == 15) {
					code = 255;
				} else if (n == 16) {
					code = 256;
				} else if (n == 17) {
					code = 257;
				} else if (n == 18) {
					code = 259;
				} else if (n == 19) {
					code = 260;
				} else if (n == 100) {
					code = 261;
				} else if (n == 101) {
					code = 264;
				} else if (n == 99) {
					code = 268;
				} else if (n == 39) {
					code = 251;
				} else if (n == 40) {
					code = 252;
				} else if (n == 41) {
					code = 253;
				} else if (n == 42) {
					code = 281;
				} else if (n == 43) {
					code = 282;
				} else if (n == 44) {
					code = 283;
				} else if (n == 201) {
					code = 270;
				} else if (n == 202) {
					code = 274;
				} else if (n == 204) {
					code = 284;
				} else if (n == 205) {
					code = 285;
				} else if (n == 401) {
					code = 272;
				} else if (n == 9019) {
					code = 276;
				} else if (n == 182) {
					code = 275;
				} else if (n == 2008) {
					code = 271;
				} else if (n == 2009) {
					code = 277;
				} else if (n == 20) {
					code = 278;
				} else if (n == 22) {
					code = 279;
				} else if (n == 25) {
					code = 280;
				} else if (n == 428) {
					code = 286;
				} else {
					// Unmapped codes are stored raw, so 7 stays 7, and the unknown-error flag is
					// set.
					BasePurchase.setUnknownError(true);
					Logger.error(TAG, "unknown error.code=" + n);
				}
				BasePurchase.setLastCode(code);
			}
		}
		return false;
	}

	@Override
	public final String buildRequestBody(BaseRequest request, ResponseParser parser,
			OrderInfo orderInfo) {
		return postWithRetry(context, request, GlobalConfig.getTrustUrl(context),
				parser, orderInfo);
	}

	/**
	 * Sends an unsigned query through postRequest. It reports success as an empty string rather
	 * than the body, and failure as null. A non-numeric return code throws NumberFormatException
	 * first.
	 */
	@Override
	public final String buildResponse(BaseRequest request, ResponseParser parser,
			OrderInfo orderInfo) {
		Context ctx = this.context;
		String response = postRequest(request, GlobalConfig.getTrustedUrl3(context),
				parser, orderInfo);
		if (null != response) {
			String returnCode = parser.getReturnCode();
			if (returnCode != null) {
				// only checks that the return code is numeric
				Integer.parseInt(returnCode);
			}
			response = "";
		}
		return response;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The return type only lets callers write throw sneakyThrow(...), so the compiler sees the
		// branch end; the method itself never returns.
		throw (T) thrown;
	}

}
